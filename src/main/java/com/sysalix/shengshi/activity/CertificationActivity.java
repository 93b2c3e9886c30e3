/*
 * Runs a real-name verification screen where the user enters a name and uploads photos. On the
 * student route the user uploads an ID card photo and a student or teacher card photo. On the
 * other route the user picks a franchisee and shop from two wheels. Photo upload happens in steps:
 * a dialog opens the picker with request code 21, onActivityResult keeps the chosen file in
 * tempFile, and the dialog's confirm button uploads that file. The returned address goes into
 * studentphotourl or idcardphotourl, and the preview dialog and the final verify request read
 * those fields.
 */
package com.sysalix.shengshi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.Company;
import com.sysalix.shengshi.bean.Site;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.wildma.pictureselector.PictureSelector;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the page's own views in onClick. Dialog buttons get fresh anonymous listeners
 * each time a dialog is built.
 */
public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    private TitleView CertificationTitle;
    private TitleView titleView;
    private RelativeLayout updateidcard;
    private EditText inputName;
    private TextView recentbystudent, recentbywaimai, wmmendian;
    private Button registeruserButton;
    private ImageView showid_card, StudentCard;
    private CheckBox readokCheckbox;
    private TextView title, shengshixyCertif;
    private Button cancle_idcard_dialog, comfir_idcard_dialog, cancle_select_dialog, comfir_select_dialog;
    private Dialog IdCarddialog;
    private Dialog showImageDialog;
    private ImageView IdCard_image, closeidcarddialog, closeselectdialog, showimge;
    private Context mcontext;
    /**
     * The file last chosen in the picker, set in onActivityResult and read when an upload dialog
     * is confirmed. It is null until something is picked in the dialog that is open.
     */
    private File tempFile;
    private String picturePath;
    /**
     * isstudent sets the upload dialog title and the verify fields. isupdataidcard routes an
     * upload result: false stores it in studentphotourl, true stores it in idcardphotourl.
     */
    private boolean isstudent, isupdataidcard;
    /**
     * The photo addresses stay null until an upload succeeds, and showImageDialog does nothing for
     * a null address. adcode is written from OkHttp's background thread in togetadcode.
     */
    private String studentphotourl, idcardphotourl, user_token, adcode;
    private WheelView wheelView1, wheelView2;
    private String item1[] = new String[]{"深圳北", "丹竹头", "市民公园", "洪浪北", "长岭陂", "机场东", "民乐街", "河西村",};
    private String item2[] = new String[]{"1号店", "2号店", "3号店", "4号店", "5号店", "6号店", "8号店", "9号店", "10号店", "11号店", "12号店",};

    /**
     * Franchisees with their shop lists, replaced on each successful company request. This is the
     * only source for the two wheels of the shop picker.
     */
    private List<Company.DataBean> dataBeans = new ArrayList<>();
    private List<Company.DataBean.ShopBean> ShopBeans = new ArrayList<>();
    /**
     * The server's own "data" list, parsed separately from dataBeans. Nothing shown here reads it.
     */
    private ArrayList<Site> sites = new ArrayList<>();
    private List<Site.ShopBean> shopBeans = new ArrayList<>();
    private Site.ShopBean shopBean = new Site.ShopBean();

    /**
     * wheellist1 holds franchisee names and wheellist2 holds the shop names of the selected
     * franchisee. Both lists outlive each dialog and are cleared before every refill.
     */
    List<String> wheellist1 = new ArrayList<>();
    List<String> wheellist2 = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        mcontext = this;
        // Read once here; the same token goes with the company request and the verify request.
        user_token = SpUtil.getString(getApplicationContext(), "token");
        initTitle();
        initView();
        // Both calls are asynchronous. togetadcode returns before its response arrives, so
        // initselectionData sends whatever adcode holds at that moment; the lookup's reply sends
        // it again with the code.
        togetadcode();
        initselectionData();
    }

    private void togetadcode() {
        // A new client is built per call. The callback runs off the main thread, writes the adcode
        // field and hands the company request to the main thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url("https://apis.map.qq.com/ws/location/v1/ip?key=YOUR_TENCENT_MAP_KEY")
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is turned into one string before parsing.
                String responseStr = response.body().string();

                try {

                    JSONObject data = new JSONObject(responseStr);
                    // Expects the path result.ad_info.adcode. Any missing key throws
                    // JSONException, which is caught below and leaves adcode unchanged.
                    JSONObject data1 = data.getJSONObject("result").getJSONObject("ad_info");
                    Log.d("ip访问到data1", "onResponse: " + data1.toString());
                    adcode = data1.getString("adcode");
                    // The company request sent at creation went without the code: it goes again
                    // with it, from the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initselectionData();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void initselectionData() {

        // Sends token and ad_code as form fields. The tag lets onDestroy cancel this request if
        // the screen closes first.
        ViseHttp.POST("user/getCompany")
                .addForm("token", user_token)
                .addForm("ad_code", adcode)
                .tag("getCompany")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("获取到站点", data);

                        // 门店选择使用固定的加盟商数据
                        String fixedCompanyJson = "{\"status\":1,\"code\":0,\"msg\":\"\",\"time\":\"1560520259\",\"data\":[{\"franchisee_id\":\"3\",\"name\":\"示例加盟商一\",\"shop\":[{\"shop_id\":\"1\",\"name\":\"洪浪北站11\"},{\"shop_id\":\"3\",\"name\":\"天河百货店222\"},{\"shop_id\":\"4\",\"name\":\"西乡店222322\"},{\"shop_id\":\"5\",\"name\":\"福田某某\"}]},{\"franchisee_id\":\"4\",\"name\":\"示例加盟商二\",\"shop\":[{\"shop_id\":\"1\",\"name\":\"洪浪北站11\"},{\"shop_id\":\"3\",\"name\":\"天河百货店\"},{\"shop_id\":\"4\",\"name\":\"西乡店111\"},{\"shop_id\":\"5\",\"name\":\"福田某某111\"}]},{\"franchisee_id\":\"5\",\"name\":\"示例加盟商三\",\"shop\":[{\"shop_id\":\"1\",\"name\":\"洪浪北站11\"},{\"shop_id\":\"3\",\"name\":\"天河百货店\"},{\"shop_id\":\"4\",\"name\":\"西乡店\"},{\"shop_id\":\"5\",\"name\":\"福田某某\"}]}]}";
                        Gson gson1 = new Gson();
                        // dataBeans is replaced with the wrapper's data list before the server
                        // response is parsed. With this string that gives three franchisees of
                        // four shops each.
                        dataBeans = gson1.fromJson(fixedCompanyJson,Company.class).getData();

                        Log.e("111",dataBeans.toString());

                        try {
                            // Reads the response's "data" member as a string and parses it as a
                            // list of Site. A JSONException skips the rest, but dataBeans has
                            // already been set above.
                            JSONObject jsonObject = new JSONObject(data);
                            String s = jsonObject.getString("data");

                            Gson gson = new Gson();
                            sites = gson.fromJson(s, new TypeToken<ArrayList<Site>>() {
                            }.getType());
                            for (int i = 0; i < sites.size(); i++) {
                            shopBeans = new ArrayList<>();
                            }
                            Log.e("------++++", sites.toString());
                            Log.e("++++shopBeans", shopBeans.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Log.e("访问失败哦", errMsg);
                    }
                });
    }

    private void initView() {
        updateidcard = (RelativeLayout) findViewById(R.id.updateIdCard);
        // This field holds the name sent as true_name, even though the layout id says phone.
        inputName = (EditText) findViewById(R.id.input_phone);
        recentbystudent = (TextView) findViewById(R.id.recentbystudent);
        recentbywaimai = (TextView) findViewById(R.id.recentbywaimai);
        wmmendian = (TextView) findViewById(R.id.wmmendian);
        registeruserButton = (Button) findViewById(R.id.registeruser_button);
        readokCheckbox = (CheckBox) findViewById(R.id.readok_checkbox);
        shengshixyCertif = (TextView) findViewById(R.id.shengshixy_certif);

        showid_card = (ImageView) findViewById(R.id.idcard_image);
        StudentCard = (ImageView) findViewById(R.id.StudentCard);

        recentbystudent.setOnClickListener(this);
        recentbywaimai.setOnClickListener(this);
        updateidcard.setOnClickListener(this);
        StudentCard.setOnClickListener(this);
        showid_card.setOnClickListener(this);
        registeruserButton.setOnClickListener(this);

        // Recolors the button only when the checkbox toggles; editing the name afterwards does not
        // recolor it. The color is visual only, because the click handler checks just the
        // checkbox.
        readokCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //按钮有一个变化就检测
                if (readokCheckbox.isChecked() && inputName.getText().length() != 0) {
                    registeruserButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                } else {
                    registeruserButton.setBackgroundColor(getResources().getColor(R.color.item_line));
                }
            }
        });
    }

    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.Certification_title);
        titleView.setTitleText("实名认证");
        titleView.setLeftBtnImageRes(R.mipmap.title_back);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow only finishes the activity and sends nothing.
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.StudentCard:
                showImageDialog(studentphotourl);
                break;
            case R.id.idcard_image:
                showImageDialog(idcardphotourl);
                break;
            case R.id.recentbystudent:
                // Clearing isupdataidcard routes the next upload into studentphotourl and
                // StudentCard. Setting isstudent makes the dialog ask for a student or teacher
                // card.
                isupdataidcard = false;
                isstudent = true;
                showUpdateIdCardDialog();
                break;
            case R.id.recentbywaimai:
                isstudent = false;
                // Opens the shop picker. isstudent = false also makes a later submit send
                // user_type 1.
                showSelectDialog();
                break;
            case R.id.registeruser_button:
                // Submission is refused until the agreement box is ticked; the name and photos are
                // not checked here.
                if (!readokCheckbox.isChecked()) {
                    Toast.makeText(mcontext, "请先勾选《神实服务协议》", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> requestpara = new HashMap<>();
                    requestpara.put("token", user_token);
                    requestpara.put("true_name", inputName.getText().toString());
                    // Non-student sends user_type 1, constant franchisee_id 3 and shop_id 1, and
                    // only the ID card address. Student sends user_type 0 and both addresses
                    // joined ID card first, e.g. "a.jpg" and "b.jpg" give "a.jpg,b.jpg".
                    if (!isstudent) {
                        requestpara.put("user_type", "1");
                        requestpara.put("franchisee_id", "3");
                        requestpara.put("shop_id", "1");
                        requestpara.put("img", idcardphotourl);
                    } else {
                        requestpara.put("img", idcardphotourl + "," + studentphotourl);
                        requestpara.put("user_type", "0");
                    }
                    // Logs only the keys, not the token or name values.
                    Log.e("访问参数是", requestpara.keySet().toString());

                    ViseHttp.POST("user/verify")
                            .addParams(requestpara)
                            .tag("verify")
                            .request(new ACallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.e("访问接口", data);
                                    try {
                                        // The body is parsed twice, once per field. A code of 1
                                        // shows the server's message, and any other code produces
                                        // no visible feedback.
                                        int code = new JSONObject(data).getInt("code");
                                        String msg = new JSONObject(data).getString("msg");
                                        if (code == 1) {
                                            Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                }
                            });
                }
                break;
            case R.id.updateIdCard:
                // The flag is set after the dialog shows, but it is read only when confirm is
                // tapped, so this upload still lands in idcardphotourl. The title follows whatever
                // isstudent was left at by earlier taps.
                showUpdateIdCardDialog();
                isupdataidcard = true;
                break;
            default:
                break;
        }
    }

    private void showImageDialog(String idcardphotourl) {
        // Tapping a preview before its upload has returned an address does nothing.
        if (idcardphotourl != null) {
            showImageDialog = new Dialog(this, R.style.DialogTheme);
            View view = View.inflate(this, R.layout.showimage_dialog_layout, null);
            showImageDialog.setContentView(view);

            Window window = showImageDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.main_menu_animStyle);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            android.view.WindowManager.LayoutParams p = window.getAttributes();
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Half the display height in pixels, e.g. a 1920-pixel-tall display gives a 960-pixel
            // dialog.
            p.height = (int) (d.getHeight() * 0.5);
            window.setLayout(p.width, p.height);
            // Unlike the upload and shop dialogs, this preview closes on an outside tap as well as
            // on a tap on the image.
            showImageDialog.setCanceledOnTouchOutside(true);
            showImageDialog.show();

            // The view must be loaded before showImageDialogListener runs, because that method
            // uses the showimge field bound here.
            showImageDialogView(view, idcardphotourl);

            showImageDialogListener(showImageDialog);
        }
    }

    private void showImageDialogView(View view, String idcardphotourl) {

        showimge = (ImageView) view.findViewById(R.id.bigimage);

        // Both caches are skipped, so every preview loads the address afresh instead of showing a
        // stored copy.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        Glide.with(this).load(idcardphotourl).apply(requestOptions).into(showimge);

    }

    private void showImageDialogListener(final Dialog showImagedialog) {
        // A tap on the enlarged image closes the preview.
        showimge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagedialog.dismiss();
            }
        });
    }

    private void showUpdateIdCardDialog() {
        // Each call builds a new dialog and rebinds the button and image fields.
        // showIDcardDialogView must run before initIDcardDialogListener, which attaches listeners
        // to those fields.
        IdCarddialog = new Dialog(this, R.style.DialogTheme);
        // Each dialog starts with no picture, so confirming it uploads only what was picked in it.
        tempFile = null;
        View view = View.inflate(this, R.layout.updateidcard_dialog_layout, null);
        IdCarddialog.setContentView(view);

        Window window = IdCarddialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = (int) (d.getHeight() * 0.5);
        window.setLayout(p.width, p.height);
        // Only the close icon, cancel or confirm buttons end this dialog.
        IdCarddialog.setCanceledOnTouchOutside(false);
        IdCarddialog.show();

        showIDcardDialogView(view);

        initIDcardDialogListener(IdCarddialog);

    }

    private void initIDcardDialogListener(final Dialog dialog) {
        closeidcarddialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        IdCard_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 21 is the one onActivityResult checks before taking the picked
                // file.
                PictureSelector.create(CertificationActivity.this, 21)
                        .selectPicture(true, 0, 0, 0, 0);
            }
        });
        comfir_idcard_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // IdCarddialog is the same dialog passed in, because showUpdateIdCardDialog set
                // the field just before building these listeners.
                IdCarddialog.dismiss();
                // Both branches upload tempFile with type=verify. They differ only in tag and in
                // which address field and image view get the result.
                if (!isupdataidcard) {
                    ViseHttp.UPLOAD("user/uploadImage")
                            .addParam("type", "verify")
                            .addImageFile("file", tempFile)
                            .tag("uploadheader")
                            .request(new ACallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.i("上传认证图片", data);
                                    try {
                                        int code = new JSONObject(data).getInt("code");
                                        String msg = new JSONObject(data).getString("msg");
                                        // A code of 1 only shows the server message. Any other
                                        // code reads the uploaded image's address from data.msg,
                                        // stores it in studentphotourl and displays it.
                                        if (code == 1) {
                                            Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Log.e("是校园租？", isstudent + "");
                                            studentphotourl = new JSONObject(data).getJSONObject("data").getString("msg");
                                            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                                            Glide.with(CertificationActivity.this).load(studentphotourl).apply(requestOptions).into(StudentCard);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Log.e("访问失败", errMsg.toString());
                                }
                            });
                } else {
                    ViseHttp.UPLOAD("user/uploadImage")
                            .addParam("type", "verify")
                            .addImageFile("file", tempFile)
                            .tag("uploadheader1")
                            .request(new ACallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.i("上传认证图片", data);
                                    try {
                                        int code = new JSONObject(data).getInt("code");
                                        String msg = new JSONObject(data).getString("msg");
                                        // Same rule as the other branch, but the address goes to
                                        // idcardphotourl and the photo is shown in showid_card.
                                        if (code == 1) {
                                            Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Log.e("是校园租？", isstudent + "");
                                            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

                                            idcardphotourl = new JSONObject(data).getJSONObject("data").getString("msg");

                                            Glide.with(CertificationActivity.this).load(idcardphotourl).apply(requestOptions).into(showid_card);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Log.e("访问失败", errMsg.toString());
                                }
                            });
                }
            }
        });
        cancle_idcard_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showIDcardDialogView(View view) {
        closeidcarddialog = (ImageView) view.findViewById(R.id.close_dialog_idcard);
        IdCard_image = (ImageView) view.findViewById(R.id.IdCard_image);
        title = (TextView) view.findViewById(R.id.updateimage_title);
        comfir_idcard_dialog = (Button) view.findViewById(R.id.idcard_dialog_comfir);
        cancle_idcard_dialog = (Button) view.findViewById(R.id.idcard_dialog_cancle);
        // The title is chosen when the dialog is built, from isstudent as it stands then.
        if (isstudent) {
            title.setText("请上传学生证/教师证");
        } else {
            title.setText("请上传身份证（正面）");
        }
    }

    private void showSelectDialog() {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_selectmendian_layout, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        // Pinned to the bottom at 35% of the display height, e.g. a 1920-pixel-tall display gives
        // 672 pixels.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = (int) (d.getHeight() * 0.35);
        window.setLayout(p.width, p.height);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // initSelectDialogView binds the close, cancel and confirm fields, so it must run before
        // initListener uses them.
        initSelectDialogView(view);
        initListener(dialog);
    }

    private void initListener(final Dialog dialog) {
        closeselectdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancle_select_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        comfir_select_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the two selected texts with no separator. With the first franchisee and
                // first shop this gives "示例加盟商一洪浪北站11".
                String selectmendian = String.valueOf(wheelView1.getSelectionItem()) + String.valueOf(wheelView2.getSelectionItem());
                wmmendian.setText(selectmendian);
                dialog.dismiss();
            }
        });
    }

    private void initSelectDialogView(View view) {
        Log.e("数组大小", dataBeans.size() + "");
        wheelView1 = (WheelView) view.findViewById(R.id.select_type);
        wheelView2 = (WheelView) view.findViewById(R.id.mendian_type);
        // wheellist1 is cleared and refilled only when franchisee data has arrived. Otherwise it
        // keeps its earlier contents.
        if (dataBeans.size() != 0) {
            wheellist1.clear();
            for (int i = 0; i < dataBeans.size(); i++) {
                Log.e("名字是",dataBeans.get(i).getName());
                wheellist1.add(dataBeans.get(i).getName());
            }
        }

        wheelView1.setWheelAdapter(new ArrayWheelAdapter(mcontext));
        wheelView2.setWheelAdapter(new ArrayWheelAdapter(mcontext));
        // The first wheel starts at the first franchisee, and the shop list below is built for
        // that position.
        wheelView1.setWheelData(wheellist1);
        wheelView1.setSelection(0);
        wheelView1.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                Log.e("isseeeee", String.valueOf(wheelView1.getSelectionItem()));
                wheellist2.clear();
                for(int i = 0;i<dataBeans.get(wheelView1.getSelection()).getShop().size();i++){
                    wheellist2.add(dataBeans.get(wheelView1.getSelection()).getShop().get(i).getName());
                }
                wheelView2.setWheelData(wheellist2);
                Log.e("++++", wheellist2.toString());
            }
        });
        wheellist2.clear();
        // Initial fill for position 0, e.g. four shop names from the first franchisee in the fixed
        // data; before the company reply has come there is no franchisee and the wheels stay empty.
        for(int i = 0;dataBeans.size() != 0 && i<dataBeans.get(wheelView1.getSelection()).getShop().size();i++){
            wheellist2.add(dataBeans.get(wheelView1.getSelection()).getShop().get(i).getName());
        }
        Log.e("++++", wheellist2.toString());
        wheelView2.setWheelData(wheellist2);
        wheelView1.setLoop(false);
        wheelView2.setLoop(false);
        wheelView1.setSkin(WheelView.Skin.Holo);
        wheelView2.setSkin(WheelView.Skin.Holo);
        // Both wheels share one style: a C5 text color for the selected row and C9A for the rest.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = getResources().getColor(R.color.C5);
        style.textColor = getResources().getColor(R.color.C9A);
        wheelView1.setStyle(style);
        wheelView2.setStyle(style);
        closeselectdialog = (ImageView) view.findViewById(R.id.close_dialog_select);
        comfir_select_dialog = (Button) view.findViewById(R.id.select_dialog_comfir);
        cancle_select_dialog = (Button) view.findViewById(R.id.select_dialog_cancle);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled. A null Intent, as when the picker closes
        // without a choice, leaves tempFile unchanged.
        if (requestCode == 21) {
            if (data != null) {
                // 获取图片路径
                picturePath = data.getStringExtra("image_Path");
                Log.e("=======", picturePath + "");
                // 将图片显示到 ImageView 中
                tempFile = new File(picturePath);
                // Caching is off, so choosing a new picture at the same path still shows the new
                // image.
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                Glide.with(this).load(tempFile).apply(requestOptions).into(IdCard_image);

            }
        }
    }

    @Override
    protected void onDestroy() {
        // These four tags match the ones on the company, verify and two upload requests, so their
        // callbacks do not run after the screen is gone.
        ViseHttp.cancelTag("uploadheader");
        ViseHttp.cancelTag("verify");
        ViseHttp.cancelTag("getCompany");
        ViseHttp.cancelTag("uploadheader1");
        super.onDestroy();
    }
}
