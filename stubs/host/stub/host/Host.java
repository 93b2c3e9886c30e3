/*
 * The start's host program: a stand-in for the phone that runs the app. It starts the backend stand-in, then
 * LoadingActivity under Robolectric, with a stand-in lock for each seeded device. It reads one command a line
 * (from the file given, or standard input) and prints the screen after each: the activity's name, its visible
 * texts with view id names, any dialog or toast. It follows the activities that the app starts, as a phone
 * does, and hands results back to the activity that asked for them.
 *
 * Commands: tap ID | type ID TEXT | item ID POSITION | marker N | pull ID [up] | back | wait [MS] |
 * shot FILE.png | location LAT LNG | scan TEXT | pick FILE (answers the system picture picker) | quit.
 * In a command, {sms:PHONE} stands for the SMS code that the backend last sent to that phone.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sysalix.shengshi.activity.LoadingActivity;
import com.vise.xsnow.http.ViseHttp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Backend;
import stub.device.LockStandIn;

public class Host {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("host.commands", args[0]);
        }
        Backend.start();
        Result result = JUnitCore.runClasses(Phone.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One entry of the phone's back stack: the activity, and who asked for its result. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        private final List<Entry> stack = new ArrayList<>();
        private final Application app = RuntimeEnvironment.getApplication();
        private ShadowActivity.IntentForResult pendingPick;
        private Activity pickCaller;
        private int toasts;

        @Test
        public void run() throws Exception {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            installLocks();
            stack.add(new Entry(Robolectric.buildActivity(LoadingActivity.class).setup(), null, null, -1));
            settle();
            print();
            String file = System.getProperty("host.commands");
            InputStream in = file == null ? System.in : new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while (!stack.isEmpty() && (line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                try {
                    command(withSmsCodes(line).split(" ", 3));
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle();
                print();
            }
        }

        /** A lock in reach for each device of the backend's seed, as bikes standing at the shops. */
        private void installLocks() {
            InputStream seed = Host.class.getResourceAsStream("/stub/backend/seed.json");
            JsonObject json = new Gson().fromJson(new InputStreamReader(seed, StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement device : json.getAsJsonArray("devices")) {
                LockStandIn.install(device.getAsJsonObject().get("imei").getAsString());
            }
        }

        /** "{sms:PHONE}" stands for the SMS code that the backend last sent to that phone, as its log shows it. */
        private String withSmsCodes(String line) throws Exception {
            Matcher m = Pattern.compile("\\{sms:(\\d+)\\}").matcher(line);
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                // The backend runs outside the sandbox, in the system class loader.
                Object code = ClassLoader.getSystemClassLoader().loadClass("stub.backend.Store")
                        .getMethod("smsCode", String.class).invoke(null, m.group(1));
                m.appendReplacement(out, String.valueOf(code));
            }
            m.appendTail(out);
            return out.toString();
        }

        private Activity top() {
            return stack.get(stack.size() - 1).controller.get();
        }

        private void command(String[] c) throws Exception {
            switch (c[0]) {
                case "tap":
                    find(c[1]).performClick();
                    break;
                case "type":
                    ((EditText) find(c[1])).setText(c.length > 2 ? c[2] : "");
                    break;
                case "item": {
                    AdapterView<?> list = (AdapterView<?>) find(c[1]);
                    int position = Integer.parseInt(c[2]);
                    View row = list.getAdapter().getView(position, null, list);
                    list.performItemClick(row, position, list.getAdapter().getItemId(position));
                    break;
                }
                case "marker": {
                    AMap map = findMap(top().getWindow().getDecorView()).getMap();
                    map.performMarkerClick(map.getMapScreenMarkers().get(Integer.parseInt(c[1])));
                    break;
                }
                case "back": {
                    Dialog dialog = dialog();
                    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                        if (dialog != null) {
                            dialog.dispatchKeyEvent(key);
                        } else {
                            top().dispatchKeyEvent(key);
                        }
                    }
                    break;
                }
                case "pull": {
                    View view = find(c[1]);
                    float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
                    float step = (c.length > 2 && c[2].equals("up") ? -40 : 40) * view.getResources().getDisplayMetrics().density;
                    long time = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                    for (int i = 1; i <= 4; i++) {
                        view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
                    }
                    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y + 4 * step, 0));
                    break;
                }
                case "wait":
                    long ms = c.length > 1 ? Long.parseLong(c[1]) : 1000;
                    for (long t = 0; t < ms; t += 50) {
                        Thread.sleep(50);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    }
                    break;
                case "shot":
                    shot(c[1]);
                    break;
                case "location": {
                    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    location.setLatitude(Double.parseDouble(c[1]));
                    location.setLongitude(Double.parseDouble(c[2]));
                    location.setTime(System.currentTimeMillis());
                    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                    shadowOf(lm).simulateLocation(location);
                    break;
                }
                case "scan":
                    scan(c.length > 2 ? c[1] + " " + c[2] : c[1]);
                    break;
                case "pick":
                    if (pendingPick == null) {
                        throw new IllegalStateException("no picker is open");
                    }
                    // The picked file goes back as a file: URI, whereas the system's document
                    // picker usually answers with a content: URI that the app opens through a
                    // ContentResolver.
                    shadowOf(pickCaller).receiveResult(pendingPick.intent, Activity.RESULT_OK,
                            new Intent().setData(Uri.fromFile(new File(c[1]).getAbsoluteFile())));
                    pendingPick = null;
                    break;
                default:
                    throw new IllegalArgumentException("unknown command " + c[0]);
            }
        }

        /** A view by its id name: in the popup or dialog that shows, else in the top activity. */
        private View find(String name) {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            Dialog dialog = dialog();
            PopupWindow popup = popup();
            View view = popup == null ? null : popup.getContentView().findViewById(id);
            if (view == null && dialog != null) {
                view = dialog.getWindow().getDecorView().findViewById(id);
            }
            if (view == null) {
                view = top().getWindow().getDecorView().findViewById(id);
            }
            if (view == null || id == 0) {
                throw new IllegalArgumentException("no view " + name);
            }
            return view;
        }

        private MapView findMap(View view) {
            if (view instanceof MapView) {
                return (MapView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    MapView map = findMap(((ViewGroup) view).getChildAt(i));
                    if (map != null) {
                        return map;
                    }
                }
            }
            return null;
        }

        private PopupWindow popup() {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? popup : null;
        }

        /** The dialog that shows over the top activity; those of closed or covered screens don't count. */
        private Dialog dialog() {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                Context owner = dialogs.get(i).getContext();
                while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (dialogs.get(i).isShowing() && owner == top()) {
                    return dialogs.get(i);
                }
            }
            return null;
        }

        /** Hands the camera that the top activity holds a preview frame showing a QR code of the text. */
        private void scan(String text) throws Exception {
            Camera camera = null;
            for (Field field : top().getClass().getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    camera = (Camera) field.get(top());
                }
            }
            if (camera == null) {
                throw new IllegalStateException("no camera is open");
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            int side = Math.min(size.width, size.height);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    boolean dark = x < side && y < side && matrix.get(x, y);
                    frame[y * size.width + x] = (byte) (dark ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        }

        private void shot(String file) throws Exception {
            View decor = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog dialog = dialog();
            if (dialog != null) {
                View view = dialog.getWindow().getDecorView();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot " + file + ")");
        }

        /**
         * Runs the main thread, its clock moving with real time, until the network is quiet and the activities
         * stand still (at least 300 ms), following the activities.
         */
        private void settle() throws InterruptedException {
            long start = System.currentTimeMillis();
            boolean changed;
            do {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
                changed = follow();
            } while ((changed || busy() || System.currentTimeMillis() - start < 300)
                    && System.currentTimeMillis() - start < 15000);
        }

        private boolean busy() {
            return ViseHttp.client().dispatcher().runningCallsCount() > 0
                    || ViseHttp.client().dispatcher().queuedCallsCount() > 0;
        }

        /** Starts what the app asked to start, and closes what it finished; true when the stack changed. */
        private boolean follow() {
            boolean changed = false;
            ShadowActivity.IntentForResult started;
            while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                changed = true;
                launch(started);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (!entry.controller.get().isFinishing()) {
                    continue;
                }
                changed = true;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) {
                    entry.controller.pause();
                }
                if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isFinishing()) {
                    ShadowActivity finished = shadowOf(entry.controller.get());
                    shadowOf(entry.caller).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
                entry.controller.stop().destroy();
            }
            return changed;
        }

        private void launch(ShadowActivity.IntentForResult started) {
            Intent intent = started.intent;
            Activity caller = top();
            // An intent without a component is treated as leaving the app and is only printed,
            // never started; Android instead matches an implicit intent against the intent filters
            // of every installed activity, including the app's own.
            if (intent.getComponent() == null) {
                intent = null;
            }
            if (intent == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                Intent outside = started.intent;
                System.out.println("(outside the app: " + outside.getAction() + " " + outside.getDataString() + ")");
                if (Intent.ACTION_GET_CONTENT.equals(outside.getAction()) || Intent.ACTION_PICK.equals(outside.getAction())) {
                    pendingPick = started;
                    pickCaller = caller;
                }
                return;
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // This is the only launch flag honoured here, and it is applied on its own.
                // Android applies FLAG_ACTIVITY_CLEAR_TASK only together with
                // FLAG_ACTIVITY_NEW_TASK. Android also honours flags such as
                // FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP and the manifest's launch
                // modes, which this stack ignores by always pushing a new instance.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (Entry entry : stack) {
                        entry.controller.get().finish();
                    }
                }
                stack.get(stack.size() - 1).controller.pause();
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                if (!caller.isFinishing()) {
                    stack.get(stack.size() - 1).controller.stop();
                }
                stack.add(new Entry(controller, caller, intent, started.requestCode));
            } catch (ClassNotFoundException e) {
                System.out.println("! no activity " + intent.getComponent().getClassName());
            }
        }

        private void print() {
            if (stack.isEmpty()) {
                System.out.println("(the app has closed)");
                return;
            }
            System.out.println("== " + top().getClass().getSimpleName());
            dump(top().getWindow().getDecorView(), "  ");
            Dialog dialog = dialog();
            if (dialog != null) {
                System.out.println("-- dialog");
                dump(dialog.getWindow().getDecorView(), "  ");
            }
            PopupWindow popup = popup();
            if (popup != null) {
                System.out.println("-- popup");
                dump(popup.getContentView(), "  ");
            }
            List<Toast> shown = shadowOf(app).getShownToasts();
            if (shown.size() > toasts) {
                toasts = shown.size();
                System.out.println("-- toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }

        /** What a phone's camera would read off an image: the text of its QR code, if it shows one. */
        private String qrText(Bitmap bitmap) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            try {
                return "QR: " + new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
            } catch (Exception e) {
                return "image";
            }
        }

        private void dump(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String name = "";
            if (view.getId() != View.NO_ID) {
                try {
                    name = "[" + app.getResources().getResourceEntryName(view.getId()) + "] ";
                } catch (RuntimeException e) {
                    name = "";
                }
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText()
                        : "(" + text.getHint() + ")";
                if (shown.length() > 0 || !name.isEmpty()) {
                    System.out.println(indent + name + shown);
                }
            } else if (view instanceof MapView) {
                List<Marker> markers = ((MapView) view).getMap().getMapScreenMarkers();
                for (int i = 0; i < markers.size(); i++) {
                    System.out.println(indent + name + "marker " + i + ": " + markers.get(i));
                }
            } else if (view instanceof AdapterView && !name.isEmpty()) {
                System.out.println(indent + name + "(list of " + ((AdapterView<?>) view).getCount() + ")");
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                System.out.println(indent + name + "(" + qrText(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()) + ")");
            } else if (!name.isEmpty() && !(view instanceof ViewGroup)) {
                System.out.println(indent + name + "(" + view.getClass().getSimpleName() + ")");
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    dump(group.getChildAt(i), indent);
                }
            }
        }
    }
}
