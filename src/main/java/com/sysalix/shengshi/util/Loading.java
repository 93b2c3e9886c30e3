package com.sysalix.shengshi.util;

/**
 * Type of IsUsingActivity's loading field, which that screen never sets or uses.
 */
public class Loading {
}
