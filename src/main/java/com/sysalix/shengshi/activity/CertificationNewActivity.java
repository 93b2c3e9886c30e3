/*
 * Drives a two-step real-name verification form: step one takes a real name and a rental type, and
 * step two collects ID-card photos plus either a store choice or a school certificate, depending
 * on that type. On creation it loads any saved verification record to prefill the form, and it
 * fetches a company and store list that feeds a pair of linked wheels in a bottom dialog. Each
 * photo slot launches a picture picker, uploads the result, and keeps the returned URL in a
 * per-slot field. The OK button checks those fields, the chosen type code and the store ids, then
 * posts everything in one request. All network callbacks write into the same fields the click
 * handler reads, so the form's state lives entirely in this activity's fields.
 */
package com.sysalix.shengshi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick, switching on the view id, handles every clickable view that initView registers
 * with this activity.
 */
public class CertificationNewActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private RelativeLayout Re_positive,Re_negative,Re_handheld;
    private RelativeLayout ReStep;
    private LinearLayout lestep1,lestep2;
    private ImageView step1Image, step2Image, step3Image;
    private TextView step1Text, step2Text, step3Text;
    private TextView turenameText;
    private EditText turenameEdittext;
    private TextView usertypeText;
    private ImageView tonextImage, tonextcompanyImage;
    private TextView usertypeName;
    private RelativeLayout relIswaimai;
    private ImageView idcardPositive, idcardNegative, idcardHandheld;
    private ImageView positiveDelect, negativeDelect, handheldDelect;
    private RelativeLayout select_type;
    private Context context;
    private Button buNext, buOk;
    private RelativeLayout relStudent;
    private ImageView studentCard, studentDelect;
    private TextView company;
    /**
     * Each URL is null while its slot is empty. It is filled from the saved record or from an
     * upload response, and cleared by that slot's delete icon. OK requires the first three to be
     * non-null, and the certificate URL is also required for type "0".
     */
    private String pichandheld_url, picnegative_url, picpositive_url, picstudente_url;
    /**
     * Filled from the saved record or from the store dialog's confirm button, and sent only when
     * the type code is "1".
     */
    private String storeid, companyid;
    private String user_token;
    private File tempFile;
    private String picturePath;
    /**
     * Written only by togetadcode's response callback, and sent as ad_code by initselectionData
     * with whatever value it holds when that request is built.
     */
    private String adcode;
    /**
     * Raw JSON text of the last successful company list response. The store wheels re-parse it on
     * every dialog open, and while it is null the store row shows a toast instead of the dialog.
     */
    private String backdata;
    private WheelView wheelView1, wheelView2;
    private TextView certifica_errmsg,certifica_errmsgnext;
    private Button cancle_selectmendian_dialog, comfir_selectmendian_dialog;
    private ImageView close_dialog;
    /**
     * Company names in server order. They are rebuilt by createWheel1Datas, and createWheel2Datas
     * uses them as map keys by index.
     */
    private String[] outArray;
    private List<String> outData = new ArrayList<>();
    /**
     * Records which slot (1 front, 2 back, 3 handheld, 4 certificate) the current picker launch is
     * for. onActivityResult reads it when the picture comes back and keeps it for that upload.
     */
    private int pictype;
    private WheelView select_wheelview;
    private Button select_dialog_cancel, select_dialog_ok;
    private ImageView close_dialog_select;
    /**
     * Type code sent to the server: "1" for the first label and "0" for the second. It is set by
     * the type dialog's OK or taken from the saved record, and bu_ok calls equals on it, so one of
     * these must have run before a submit with three photos.
     */
    private String finnalusertype;
    /**
     * Order matters: the type wheel starts at index 0, so the first label is preselected.
     */
    private String[]  usertype = {"外卖租车", "校园租车"};
    private ArrayList<String> usertypelist = new ArrayList<>();
    /**
     * Parsed company list whose indexes must line up with the first store wheel, because the
     * confirm button indexes it by wheel position to read ids and names.
     */
    private ArrayList<Site> sites = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initView, because findViewById returns views only from the
        // inflated content.
        setContentView(R.layout.certificationew_activity);
        // This token is attached to the verify lookup, the company list request and the final
        // submission.
        user_token = SpUtil.getString(getApplicationContext(), "token");
        usertypelist.clear();
        // Fills the list that the type wheel uses as its data.
        for (int i=0;i<usertype.length;i++){
            usertypelist.add(""+usertype[i]);
        }
        context = this;
        // Views are bound before the two requests start, because their callbacks write straight
        // into those views and fields.
        initTitle();
        initView();
        initcentr();//初始化页面信息，如果已填写过信息，便查询并填入
        initselectionData();//加载数据用
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks the server for the user's saved verification record. A code of 1 only shows the
     * message, and any other code is treated as a record to copy into the name field, type label,
     * URL fields, type code, store ids and images. Every field is read with getString, so a
     * missing key throws and the catch skips all the fields after it.
     */
    private void initcentr() {
        ViseHttp.GET("user/getVerify")
                .addParam("token",user_token)
                .tag("3").request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject Verifydata;
                Log.e("实名认证信息", data);
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    if (code == 1) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Verifydata = new JSONObject(data).getJSONObject("data");
                        turenameEdittext.setText(Verifydata.getString("true_name"));
                        // Any user_type other than "1", including "0", shows the second label.
                        if (Verifydata.getString("user_type").equals(("1"))){
                            usertypeName.setText("外卖租车");
                        }else {
                            usertypeName.setText("校园租车");
                        }
                        /**
                         * 三张照片的路径
                         */
                        picpositive_url = Verifydata.getString("rear_id_card");
                        picnegative_url = Verifydata.getString("back_id_card");
                        pichandheld_url = Verifydata.getString("hand_id_card");
                        // Copying the saved code lets OK submit without the type dialog being
                        // reopened.
                        finnalusertype= Verifydata.getString("user_type");
                        storeid = Verifydata.getString("shop_id");
                        companyid = Verifydata.getString("franchisee_id");
                        // The school certificate is read and shown only for type code "0"; other
                        // types keep picstudente_url as it was.
                        if (Verifydata.getString("user_type").equals(("0"))){
                            picstudente_url = Verifydata.getString("school_certificate");
                            studentDelect.setVisibility(View.VISIBLE);
                            Glide.with(CertificationNewActivity.this).load(picstudente_url).into(studentCard);
                        }
                        Glide.with(CertificationNewActivity.this).load(picpositive_url).into(idcardPositive);
                        Glide.with(CertificationNewActivity.this).load(picnegative_url).into(idcardNegative);
                        Glide.with(CertificationNewActivity.this).load(pichandheld_url).into(idcardHandheld);

                        // Company and store names are joined with a dot, the same format the store
                        // dialog's confirm button writes.
                        String compay_name = Verifydata.getString("franchisee");
                        String shop_name = Verifydata.getString("shop_name");
                        if (compay_name != null && shop_name != null){
                            company.setText(compay_name+"."+shop_name);
                        }
                        //错误信息
                        if (Verifydata.getString("verify_status").equals("2")){
                            certifica_errmsg.setText(Verifydata.getString("error_msg"));
                            certifica_errmsgnext.setText(Verifydata.getString("error_msg"));
                        }
                        // When all three ID URLs came back, OK is recolored and the delete icons
                        // are shown, the same state reached by uploading each photo by hand.
                        if (picpositive_url!=null&&picnegative_url!=null&&pichandheld_url!=null){
                            buOk.setBackgroundColor(getResources().getColor(R.color.main_color));
                            positiveDelect.setVisibility(View.VISIBLE);
                            handheldDelect.setVisibility(View.VISIBLE);
                            negativeDelect.setVisibility(View.VISIBLE);
                            if (Verifydata.getString("user_type").equals(("0"))){
                                studentDelect.setVisibility(View.VISIBLE);
                            }
                        }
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

    /**
     * Fetches companies and their stores for the current ad_code. Code 1 shows the server message.
     * Code 1000 means the login expired, so it clears the stored token, opens the login screen and
     * finishes. Any other code keeps the raw text in backdata for the wheels and parses its data
     * array into sites for the ids.
     */
    private void initselectionData() {
        ViseHttp.POST("user/getCompany")
        .addParam("token",user_token)
        .addParam("ad_code",adcode)
                .tag("2").request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("获取到站点", data);
                Log.e("111",data.toString());
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    if (code == 1) {
                        Toast.makeText(CertificationNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }else if (code==1000){
                        Toast.makeText(CertificationNewActivity.this, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        SpUtil.putString(getApplicationContext(), "token", null);
                        startActivity(new Intent(CertificationNewActivity.this, LoginActivity.class));
                        finish();
                    }
                    else {
                        // The raw text is kept as well as the parsed list, because the wheel
                        // builders read names from it with org.json while the confirm button reads
                        // ids from sites.
                        backdata = data;
                        String jsonArray = new JSONObject(data).getString("data");
                        // A TypeToken is needed because the generic list type is erased at runtime
                        // and Gson could not otherwise build Site elements.
                        sites = new Gson().fromJson(jsonArray, new TypeToken<ArrayList<Site>>() {
                        }.getType());
                        Log.e("+++++", sites.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.e("访问失败哦", errMsg);
                Toast.makeText(CertificationNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the device's region by IP through a web service using OkHttp's asynchronous call.
     * Both callbacks run on OkHttp's worker thread. A response is read down result.ad_info.adcode
     * into adcode, and a JSON mismatch only logs.
     */
    private void togetadcode() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://apis.map.qq.com/ws/location/v1/ip?key=YOUR_MAP_KEY")
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Toast.makeText(CertificationNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body and can be consumed only once, so the text
                // is kept in a local before parsing.
                String responseStr = response.body().string();
                JSONObject data1;
                try {
                    data1 = new JSONObject(responseStr)
                            .getJSONObject("result")
                            .getJSONObject("ad_info");
                    Log.d("ip访问到data1", "onResponse: " + data1.toString());
                    adcode = data1.getString("adcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The title's back button simply finishes the activity, discarding anything entered.
     */
    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.certificationnew_title);
        titleView.setTitleText("实名认证");
        titleView.setLeftBtnImageRes(R.mipmap.title_back);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds every view in the layout and registers this activity as their click listener. The name
     * watcher only recolors Next once the field is non-empty; emptying the field again does not
     * change the color back.
     */
    private void initView() {
        Re_positive = findViewById(R.id.Re_positive);
        Re_negative = findViewById(R.id.Re_negative);
        Re_handheld = findViewById(R.id.Re_handheld);
        lestep1 = findViewById(R.id.Le_step1);
        lestep2 = findViewById(R.id.Le_step2);
        ReStep = findViewById(R.id.Re_step);
        step1Image = findViewById(R.id.step1_image);
        step1Text = findViewById(R.id.step1_text);
        step2Image = findViewById(R.id.step2_image);
        step2Text = findViewById(R.id.step2_text);
        step3Image = findViewById(R.id.step3_image);
        step3Text = findViewById(R.id.step3_text);

        turenameText = findViewById(R.id.turename_text);
        turenameEdittext = findViewById(R.id.turename_edittext);

        usertypeText = findViewById(R.id.usertype_text);
        tonextImage = findViewById(R.id.tonext_image);
        usertypeName = findViewById(R.id.usertype_name);
        idcardPositive = findViewById(R.id.idcard_positive);
        positiveDelect = findViewById(R.id.positive_delect);
        idcardNegative = findViewById(R.id.idcard_negative);
        negativeDelect = findViewById(R.id.negative_delect);
        idcardHandheld = findViewById(R.id.idcard_handheld);
        handheldDelect = findViewById(R.id.handheld_delect);
        studentDelect = findViewById(R.id.student_delect);

        relStudent = findViewById(R.id.rel_student);
        studentCard = findViewById(R.id.student_card);
        relIswaimai = findViewById(R.id.rel_iswaimai);
        tonextcompanyImage = findViewById(R.id.tonextcompany_image);
        select_type = findViewById(R.id.select_type);
        company = findViewById(R.id.company);

        buNext = findViewById(R.id.bu_next);
        buOk = findViewById(R.id.bu_ok);

        certifica_errmsg = findViewById(R.id.certifica_errmsg);
        certifica_errmsgnext = findViewById(R.id.certifica_errmsg_nextpage);

        step1Image.setOnClickListener(this);
        step2Image.setOnClickListener(this);
        step3Image.setOnClickListener(this);
        select_type.setOnClickListener(this);
        buNext.setOnClickListener(this);
        buOk.setOnClickListener(this);
        relIswaimai.setOnClickListener(this);
        relStudent.setOnClickListener(this);
        Re_positive.setOnClickListener(this);
        Re_negative.setOnClickListener(this);
        Re_handheld.setOnClickListener(this);
        relStudent.setOnClickListener(this);
        idcardPositive.setOnClickListener(this);
        idcardNegative.setOnClickListener(this);
        idcardHandheld.setOnClickListener(this);
        studentCard.setOnClickListener(this);
        negativeDelect.setOnClickListener(this);
        positiveDelect.setOnClickListener(this);
        handheldDelect.setOnClickListener(this);
        studentDelect.setOnClickListener(this);
        turenameEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (turenameEdittext.getText().length() != 0) {
                    buNext.setBackgroundColor(getResources().getColor(R.color.main_color));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Step switching shows one of the two panels and swaps the Next and OK buttons, the error
        // texts and the step icon and text colors together, so each branch must change all of them
        // as a set.
        switch (view.getId()) {
            case R.id.step1_image:
                lestep1.setVisibility(View.VISIBLE);
                lestep2.setVisibility(View.GONE);
                buNext.setVisibility(View.VISIBLE);
                buOk.setVisibility(View.GONE);
                certifica_errmsg.setVisibility(View.VISIBLE);
                certifica_errmsgnext.setVisibility(View.GONE);
                step1Text.setTextColor(getResources().getColor(R.color.main_color));
                step2Text.setTextColor(getResources().getColor(R.color.item_line));
                step1Image.setImageResource(R.mipmap.step1);
                step2Image.setImageResource(R.mipmap.step2_noselect);
                break;
            // Tapping the step-2 icon does the same as Next. It moves forward only when the name
            // is non-empty and the type label is no longer the placeholder, otherwise it shows a
            // toast.
            case R.id.step2_image:
                Log.e("111", turenameEdittext.getText().length() + "");
                if (turenameEdittext.getText().length() != 0 && !usertypeName.getText().equals("请选择")) {
                    lestep1.setVisibility(View.GONE);
                    lestep2.setVisibility(View.VISIBLE);
                    buNext.setVisibility(View.GONE);
                    buOk.setVisibility(View.VISIBLE);
                    certifica_errmsg.setVisibility(View.GONE);
                    certifica_errmsgnext.setVisibility(View.VISIBLE);
                    step1Image.setImageResource(R.mipmap.step1_noselect);
                    step2Image.setImageResource(R.mipmap.step2);
                    step1Text.setTextColor(getResources().getColor(R.color.item_line));
                    step2Text.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    Toast.makeText(this, "真实姓名和用户类型不能为空", Toast.LENGTH_SHORT).show();
                }
                // This runs even when the check above failed. The first label shows the store row;
                // any other label, including the placeholder, shows the certificate row.
                if (usertypeName.getText().equals("外卖租车")) {
                    relIswaimai.setVisibility(View.VISIBLE);
                    relStudent.setVisibility(View.GONE);
                } else {
                    relIswaimai.setVisibility(View.GONE);
                    relStudent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.select_type:
                showSelectDialog();
                break;
            case R.id.bu_next:
                if (turenameEdittext.getText().length() != 0 && !usertypeName.getText().equals("请选择")) {
                    lestep1.setVisibility(View.GONE);
                    lestep2.setVisibility(View.VISIBLE);
                    buNext.setVisibility(View.GONE);
                    buOk.setVisibility(View.VISIBLE);
                    certifica_errmsg.setVisibility(View.GONE);
                    certifica_errmsgnext.setVisibility(View.VISIBLE);
                    step1Image.setImageResource(R.mipmap.step1_noselect);
                    step2Image.setImageResource(R.mipmap.step2);
                    step1Text.setTextColor(getResources().getColor(R.color.item_line));
                    step2Text.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    Toast.makeText(this, "真实姓名和用户类型不能为空", Toast.LENGTH_SHORT).show();
                }
                if (usertypeName.getText().equals("外卖租车")) {
                    relIswaimai.setVisibility(View.VISIBLE);
                    relStudent.setVisibility(View.GONE);
                } else {
                    relIswaimai.setVisibility(View.GONE);
                    relStudent.setVisibility(View.VISIBLE);
                }
                break;
            // Checks run in order: three ID URLs, then the certificate for type "0", then store
            // ids for type "1". The store check fires only when both ids are null, so one id being
            // set is enough to pass. A type code outside "0" and "1" submits only the common
            // fields.
            case R.id.bu_ok:
                if (picpositive_url != null && picnegative_url != null && pichandheld_url != null) {
                    if(finnalusertype.equals("0")&&picstudente_url==null){
                        Toast.makeText(this, "请上传学生证/教师证", Toast.LENGTH_SHORT).show();
                        break;
                    }else if(finnalusertype.equals("1")&&storeid==null&&companyid ==null){
                        Toast.makeText(this, "请上传门店信息", Toast.LENGTH_SHORT).show();
                        break;
                    }else {
                        HashMap<String, String> requestparam = new HashMap<>();
                        requestparam.put("token", user_token);
                        requestparam.put("true_name", turenameEdittext.getText().toString());
                        requestparam.put("user_type", finnalusertype);
                        requestparam.put("rear_id_card", picpositive_url);
                        requestparam.put("back_id_card", picnegative_url);
                        requestparam.put("hand_id_card", pichandheld_url);
                        if (finnalusertype.equals("0")) {
                            requestparam.put("school_certificate", picstudente_url);
                        } else if (finnalusertype.equals("1")) {
                            requestparam.put("franchisee_id", companyid);
                            requestparam.put("shop_id", storeid);
                        }
                        // The request is tagged like the others so onDestroy's cancelAll also
                        // covers it.
                        ViseHttp.POST("user/verify")
                                .addParams(requestparam).tag("1").request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Log.i("上传认证信息", data);

                                try {
                                    int code = new JSONObject(data).getInt("code");
                                    String msg = new JSONObject(data).getString("msg");
                                    // Code 1 shows the server message and keeps the form open. Any
                                    // other code shows the message and opens MainActivity1 with
                                    // task flags.
                                    if (code == 1) {
                                        Toast.makeText(CertificationNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CertificationNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(CertificationNewActivity.this, MainActivity1.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Toast.makeText(CertificationNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(this, "请上传完整的身份证明（正面、反面、手持）", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;

            case R.id.rel_iswaimai:
                // backdata stays null until the company list request has succeeded, so the dialog
                // is never built from missing data.
                if (backdata == null) {
                    Toast.makeText(this, "门店数据为空", Toast.LENGTH_SHORT).show();
                } else {
                    showStoreDialog();
                }
                break;
            // Each image slot works the same way: an empty slot launches the picker with its slot
            // number (1 to 4), and a filled slot opens a large preview of the stored URL.
            case R.id.idcard_positive:
                if (picpositive_url == null) {
                    takePhoto(1);
                } else {
                    showImageDialog(picpositive_url);
                }
                break;
            case R.id.idcard_negative:
                if (picnegative_url == null) {
                    takePhoto(2);
                } else {
                    showImageDialog(picnegative_url);
                }
                break;
            case R.id.idcard_handheld:
                if (pichandheld_url == null) {
                    takePhoto(3);
                } else {
                    showImageDialog(pichandheld_url);
                }
                break;
            case R.id.student_card:
                if (picstudente_url == null) {
                    takePhoto(4);
                } else {
                    showImageDialog(picstudente_url);
                }
                break;
            // Each delete icon hides itself, restores the camera placeholder and nulls its URL, so
            // OK will demand that photo again.
            case R.id.student_delect:
                studentDelect.setVisibility(View.GONE);
                studentCard.setImageResource(R.mipmap.takephoto);
                picstudente_url = null;
                break;
            case R.id.negative_delect:
                negativeDelect.setVisibility(View.GONE);
                idcardNegative.setImageResource(R.mipmap.takephoto);
                picnegative_url = null;
                break;
            case R.id.positive_delect:
                positiveDelect.setVisibility(View.GONE);
                idcardPositive.setImageResource(R.mipmap.takephoto);
                picpositive_url = null;
                break;
            case R.id.handheld_delect:
                handheldDelect.setVisibility(View.GONE);
                idcardHandheld.setImageResource(R.mipmap.takephoto);
                pichandheld_url = null;
                break;
            default:
                break;
        }
    }

    private void checkisnotnull() {

    }


    /**
     * Opens the store picker as a bottom sheet that is 35 percent of the display height; for
     * example, a 1920-pixel-tall display gives int(1920 × 0.35) = 672 pixels. Outside touches do
     * not close it, so only its three buttons do.
     */
    private void showStoreDialog() {
        final Dialog StoreDialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_selectmendian1_layout, null);
        StoreDialog.setContentView(view);
        Window window = StoreDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager m = getWindowManager();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (m.getDefaultDisplay().getHeight() * 0.35));
        StoreDialog.setCanceledOnTouchOutside(false);
        StoreDialog.show();
        initStoreDialogView(view);
        initStoreDialogListener(StoreDialog);
    }

    /**
     * The first wheel lists companies and the second lists stores. join plus joinDatas makes
     * scrolling the first wheel swap the second's data for the list stored under the selected
     * company name. Both wheels share one style object.
     */
    private void initStoreDialogView(View view) {
        cancle_selectmendian_dialog = view.findViewById(R.id.selectmendian_dialog_cancle);
        comfir_selectmendian_dialog = view.findViewById(R.id.selectmendian_dialog_comfir);
        close_dialog = view.findViewById(R.id.close_dialog_select);
        wheelView1 = view.findViewById(R.id.company_type);
        wheelView2 = view.findViewById(R.id.mendian_type);
        wheelView1.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        wheelView1.setSkin(WheelView.Skin.Holo); // Holo皮肤
        wheelView1.setWheelData(createWheel1Datas());
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 20;
        style.textSize = 16;
        wheelView1.setStyle(style);
        wheelView2.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        wheelView2.setSkin(WheelView.Skin.Holo); // Holo皮肤
        // The store list is looked up by company name, so companies with the same name share one
        // map key and the later one's stores win.
        wheelView2.setWheelData(createWheel2Datas().get(createWheel1Datas().get(wheelView1.getSelection())));
        wheelView2.setStyle(style);
        wheelView1.join(wheelView2);
        wheelView1.joinDatas(createWheel2Datas());
    }

    //创建一级级数据源
    private List<String> createWheel1Datas() {
        if (outData != null) {
            outData.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(backdata);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            outArray = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp = jsonArray.optJSONObject(i);
                outData.add(temp.optString("name"));
                outArray[i] = temp.optString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outData;
    }

    //创建二级数据源
    private HashMap<String, List<String>> createWheel2Datas() {
        HashMap<String, List<String>> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(backdata);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            String[][] shopNames = new String[jsonArray.length()][];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp = jsonArray.optJSONObject(i);
                JSONArray jsonArray1 = temp.optJSONArray("shop");
                // shopNames[i] is assigned inside the inner loop, so a company whose shop array is
                // empty keeps a null row; for example, a company with shop [] ends up mapped to a
                // one-item list holding "".
                String[] names = new String[jsonArray1.length()];
                for (int z = 0; z < jsonArray1.length(); z++) {
                    JSONObject temp1 = jsonArray1.optJSONObject(z);
                    names[z] = temp1.optString("name") + "";
                    shopNames[i] = names;
                }
            }
            // 没有门店的公司填入一个空项
            for (int i = 0; i < outArray.length; i++) {
                if (shopNames[i] == null) {
                    String[] x = {""};
                    shopNames[i] = x;
                }
                map.put(outArray[i], Arrays.asList(shopNames[i]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Close and cancel only dismiss the dialog. Confirm reads the two wheel positions back into
     * sites to take the company id, the store id and a "company.store" label. Any exception from
     * those lookups, such as a position with no matching store, shows a toast and leaves the
     * earlier ids unchanged, and the dialog closes either way.
     */
    private void initStoreDialogListener(final Dialog dialog) {
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancle_selectmendian_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        comfir_selectmendian_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                        companyid = sites.get(wheelView1.getCurrentPosition()).getFranchisee_id();
                        storeid = sites.get(wheelView1.getCurrentPosition()).getShop().get(wheelView2.getCurrentPosition()).getShop_id();
                        Log.e("-----", "公司id是" + companyid + "=======站点Id是" + storeid);
                        company.setText(sites.get(wheelView1.getCurrentPosition()).getName() + "." + sites.get(wheelView1.getCurrentPosition()).getShop().get(wheelView2.getCurrentPosition()).getName());
                } catch (Exception e) {
                    Toast.makeText(CertificationNewActivity.this,"该站点不存在,请选择其他站点",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Previews a stored image in a centered dialog that is half the display height (960 pixels on
     * a 1920-pixel display) and closes on an outside touch. A null URL opens nothing.
     */
    private void showImageDialog(String url) {

        if (url != null) {
            final Dialog showImageDialog = new Dialog(this, R.style.DialogTheme);
            View view = View.inflate(this, R.layout.showimage_dialog_layout, null);
            showImageDialog.setContentView(view);
            Window window = showImageDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.main_menu_animStyle);
            WindowManager m = getWindowManager();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (m.getDefaultDisplay().getHeight() * 0.5));
            showImageDialog.setCanceledOnTouchOutside(true);
            showImageDialog.show();
            showImageDialogView(view, url);
        }
    }

    private void showImageDialogView(View view, String url) {
        ImageView showimge = view.findViewById(R.id.bigimage);
        // Memory and disk caching are both turned off, so the preview always reloads from the URL
        // instead of showing a stale copy.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(this).load(url).apply(requestOptions).into(showimge);
    }


    /**
     * Records the slot before launching the picker with request code 21, which onActivityResult
     * matches.
     */
    private void takePhoto(int phototype) {
        pictype = phototype;
        PictureSelector
                .create(CertificationNewActivity.this,21)
                .selectPicture(true,400,400,1,1);
    }




    /**
     * Opens the rental type picker as a bottom sheet that is 35 percent of the display height.
     * Only its buttons close it.
     */
    private void showSelectDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_selectmendian_layout, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager m = getWindowManager();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (m.getDefaultDisplay().getHeight() * 0.35));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        initSelectDialogView(view);
        initListener(dialog);
    }

    private void initListener(final Dialog dialog) {
        select_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Maps the selected label to its code. An unknown label leaves the previous code but still
        // replaces the shown label, and step checks compare against that shown label.
        select_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (select_wheelview.getSelectionItem().toString()) {
                    case "外卖租车": {
                        finnalusertype = "1";
                        break;
                    }
                    case "校园租车": {
                        finnalusertype = "0";
                        break;
                    }
                    default:
                        break;
                }
                usertypeName.setText(select_wheelview.getSelectionItem().toString());
                dialog.dismiss();
            }
        });
        close_dialog_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The type wheel starts at index 0 and does not loop, so scrolling stops at the two ends of
     * the list.
     */
    private void initSelectDialogView(View view) {
        select_wheelview = view.findViewById(R.id.select_type);
        select_dialog_cancel = view.findViewById(R.id.select_dialog_cancle);
        select_dialog_ok = view.findViewById(R.id.select_dialog_comfir);
        close_dialog_select = view.findViewById(R.id.close_dialog_select);
        select_wheelview.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        select_wheelview.setWheelData(usertypelist);  // 数据源
        select_wheelview.setSelection(0);
        select_wheelview.setLoop(false);//不设置可循环
        select_wheelview.setSkin(WheelView.Skin.Holo); // Holo皮肤
        WheelView.WheelViewStyle wheelstyle = new WheelView.WheelViewStyle();
        wheelstyle.selectedTextColor = getResources().getColor(R.color.C5);
        wheelstyle.textColor = getResources().getColor(R.color.C9A);
        select_wheelview.setStyle(wheelstyle);//在代码里面设置样式
    }







    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for code 21 that has data is uploaded straight away. The returned URL goes to
        // the slot given by pictype when the picture came back, even if another is picked meanwhile.
        if (requestCode == 21 && data != null) {
            final int slot = pictype;
            // The picker returns the chosen file's path in the "image_Path" extra, and that file
            // is uploaded as a multipart image with type "verify".
            picturePath = data.getStringExtra("image_Path");
            Log.e("=======", picturePath + "");
            tempFile = new File(picturePath);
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
                                if (code == 1) {
                                    Toast.makeText(CertificationNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    // On success the uploaded image's URL comes back in data.msg
                                    // and is stored in the slot's field, shown in its view, and
                                    // its delete icon appears.
                                    String url = new JSONObject(data).getJSONObject("data").getString("msg");
                                    switch (slot) {
                                        case 1:
                                            picpositive_url = url;
                                            Glide.with(CertificationNewActivity.this).load(picpositive_url).into(idcardPositive);
                                            if (picpositive_url != null) {
                                                positiveDelect.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        case 2:
                                            picnegative_url = url;
                                            Glide.with(CertificationNewActivity.this).load(picnegative_url).into(idcardNegative);
                                            if (picnegative_url != null) {
                                                negativeDelect.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        case 3:
                                            pichandheld_url = url;
                                            Glide.with(CertificationNewActivity.this).load(pichandheld_url).into(idcardHandheld);
                                            if (pichandheld_url != null) {
                                                handheldDelect.setVisibility(View.VISIBLE);
                                            }
                                            // Only the handheld slot recolors OK here; the other
                                            // slots leave its color as it was.
                                            buOk.setBackgroundColor(getResources().getColor(R.color.main_color));
                                            break;
                                        case 4:
                                            picstudente_url = url;
                                            Glide.with(CertificationNewActivity.this).load(picstudente_url).into(studentCard);
                                            if (picstudente_url != null) {
                                                studentDelect.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            Log.e("访问失败", errMsg.toString());
                            Toast.makeText(CertificationNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending ViseHttp requests so their callbacks do not touch views after
        // destruction. The OkHttp call made in togetadcode is not covered by this.
        ViseHttp.cancelAll();
        super.onDestroy();
    }
}
