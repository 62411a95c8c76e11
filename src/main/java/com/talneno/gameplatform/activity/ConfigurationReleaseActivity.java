/*
 * Lets the user write a post with a title, text, uploaded pictures or videos and an optional
 * key-mapping profile, then saves it through saveConfig. The "uri" inside the launch extras picks
 * the mode: a new post takes its territory and detail-page address from the URI, while edit mode
 * takes a postId and loads the post and its profile from the server. Picked media is uploaded with
 * OSS settings fetched from ossConfig, and each returned URL is added to the grid adapter. The
 * profile field is set by the picker result or the server download and cleared by the delete
 * button, and release() reads it to choose the post type and fields.
 */
package com.talneno.gameplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.adapter.PictureGridAdapter;
import com.talneno.gameplatform.entity.Post;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.manager.OssManager;
import com.talneno.gameplatform.util.CheckUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.LoadingDialog;
import com.talneno.keyboardsetter.R;

import io.reactivex.Observable;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

/**
 * 功能：键位方案发布
 */

public class ConfigurationReleaseActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditTitle;
    private EditText mEditContent;
    private TextView mTextTerritoryName;
    private ImageView mImageIcon;
    private TextView mTextName;
    private ImageView mImageDelete;
    private GridView mGridView;
    private TextView mTextRelease;
    private PictureGridAdapter mAdapter;
    private LoadingDialog mLoadingDialog;
    private KeyMappingProfile profile;
    /**
     * Main-looper handler: the OSS listener routes dialog and adapter changes through it so they
     * run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled from the launch URI for a new post, or from the fetched post in edit mode; stays 0
     * when no extras are given.
     */
    private int territoryId;
    private String territoryName;
    /**
     * startWebViewActivity appends "&id=" and the new post id to this address.
     */
    private String url; //发布后跳转的详情页地址
    /**
     * Null means a new post; both release() and the post-save step branch on this null check.
     */
    private Integer postId; //编辑时帖子ID
    private Post post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addWebActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as a cancelled picker, is ignored for both request codes.
        if (data == null) {
            return;
        }
        // Code 1 comes from openSystemAlbum and code 2 from the profile list opened in onClick.
        if (requestCode == 1) {
            String filePath = Utils.getFilePath(this, data.getData());
            if (Utils.isEmptyString(filePath)) {
                ToastUtil.showToast(this, getString(R.string.error_get_image_address_failed));
                return;
            }
            String suffixes = "avi, flv, mpg, mpeg, mp4, 3gp, mov, rmvb, mkv";
            // The extension is the text after the last dot, lowercased, so "clip.MP4" gives "mp4",
            // which the list contains. A video is refused only when the grid already holds one.
            String temp = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
            if (suffixes.contains(temp) && mAdapter.isContainsVideo()) {
                ToastUtil.showToast(this, getString(R.string.error_video_length_limitation));
                return;
            }
            upload(filePath);
        } else if (requestCode == 2) {
            // The chosen profile arrives as JSON under "value"; its name becomes the label and the
            // delete icon shows.
            String json = data.getStringExtra("value");
            profile = Utils.jsonToProfile(json);
            setConfigurationChoice(true, profile.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                release();
                break;
            case R.id.ll_configuration_choice:
                Intent intent = new Intent(ConfigurationReleaseActivity.this, ConfigurationActivity.class);
                intent.putExtra("resId", R.string.configuration_choice);
                startActivityForResult(intent, 2);
                break;
            case R.id.iv_configuration_delete:
                // Clearing the profile makes release() save the post as type 3 with no profile
                // fields.
                setConfigurationChoice(false, getString(R.string.configuration_choice));
                profile = null;
                break;
        }
    }

    private void initView() {
        mEditTitle = findViewById(R.id.et_configuration_title);
        mEditContent = findViewById(R.id.et_configuration_content);
        mTextTerritoryName = findViewById(R.id.tv_territory_name);
        mImageIcon = findViewById(R.id.iv_configuration_icon);
        mTextName = findViewById(R.id.tv_configuration_name);
        mImageDelete = findViewById(R.id.iv_configuration_delete);
        mGridView = findViewById(R.id.gv_configuration_picture);

        mTextRelease = findViewById(R.id.tv_save);
        mTextRelease.setText(R.string.release);
        mTextRelease.setTextColor(getColor(R.color.colorPrimary));
        mTextRelease.setVisibility(View.VISIBLE);
        mTextRelease.setOnClickListener(this);
        mImageDelete.setOnClickListener(this);

        findViewById(R.id.ll_configuration_choice).setOnClickListener(this);

        setTitle("");

        // The grid starts empty. Its add cell asks for camera permissions and opens the album only
        // when they are granted.
        mAdapter = new PictureGridAdapter(this, new ArrayList<>());
        mAdapter.setListener(new PictureGridAdapter.OnClickListener() {
            @Override
            public void onAddedPicture() {
                permissionLaunch(Constants.CAMERA_PERMISSIONS, new OnRequestMultiplePermissionsListener() {
                    @Override
                    public void onResult(boolean status) {
                        if (status) {
                            openSystemAlbum();
                        }
                    }
                });
            }
        });
        mGridView.setAdapter(mAdapter);

        // With no extras the form stays blank and initData is not run.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        try {
            // The "json_key" extra is a JSON object whose "uri" carries query parameters. For
            // example "...?isEdit=1&postId=42" selects edit mode with postId 42, and isEdit=0
            // reads territoryId, territoryName and detail instead.
            String json = JSONObject.parseObject(extras.getString("json_key", "")).getString("uri");
            Map<String, String> params = Utils.getUrlParams(json);
            int isEdit = Utils.strToInt(params.get("isEdit"), 0);
            if (isEdit == 0) {
                territoryId = Utils.strToInt(params.get("territoryId"), 0);
                territoryName = params.get("territoryName");
                url = URLDecoder.decode(params.get("detail"), "utf-8");
            } else if (isEdit == 1) {
                postId = Utils.strToInt(params.get("postId"), 0);
                // Both requests run at the same time. The initData call just below runs before the
                // post arrives, and getPost calls initData again once it has loaded.
                getPost();
                //若有方案，获取方案
                getConfigurationByPostId();
            }
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //获取方案
    private void getConfigurationByPostId() {
        RetrofitClient.getInstance().getApi().downloadConfig(postId).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    // Errors and non-zero codes leave profile null, which release() detects when
                    // the label still shows a profile.
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(this, bean.getMsg());
                        return;
                    }
                    KeyMappingProfile data = bean.getData();
                    // Key mappings are rebuilt from the downloaded data before it is stored.
                    data.setKeyMappings(Utils.getKeyMapping(data));
                    this.profile = data;

                }, error -> {
                });

    }

    private void openSystemAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(intent, 1);
    }

    // OSS上传图片/视频
    private void upload(String filePath) {
        // Kept because inside the OSS listener `this` is the listener, not the activity.
        Context context = this;
        // OSS settings are fetched first. The loading dialog is shown only after they arrive, just
        // before the upload starts.
        RetrofitClient.getInstance().getApi().ossConfig().compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(this, getString(R.string.oss_upload_failed));
                        return;
                    }
                    showLoadingDialog();
                    OssManager ossManager = new OssManager(this, bean.getData());
                    String fileName = Utils.getFileNameOfPost(filePath);
                    ossManager.asyncPutImage(fileName, filePath, new OssManager.OssManagerListener() {
                        @Override
                        public void onSuccess(int requestCode, String url) {
                            // Success dismisses the dialog and appends the uploaded URL as a new
                            // grid cell.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingDialog.dismiss();
                                    mAdapter.addPicture(url);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int requestCode) {
                            // closeLoadingDialog posts the dismissal to the main handler and
                            // checks that the dialog is showing.
                            closeLoadingDialog();
                            ToastUtil.showToast(context, getString(R.string.upload_failed));
                        }

                        @Override
                        public void onProgress(int currentSize, int totalSize) {
                        }
                    });
                }, error -> ToastUtil.showToast(this, getString(R.string.oss_upload_failed)));
    }

    private void release() {
        String title = mEditTitle.getText().toString();
        String content = mEditContent.getText().toString();
        List<String> list = mAdapter.getPictureList();

        if (!CheckUtil.checkConfigurationTitle(this, title)) {
            return;
        }
        if (!CheckUtil.checkConfigurationContent(this, content)) {
            return;
        }
        // In edit mode the label can show a profile from the post's configName while the profile
        // download has failed or not yet finished. The save is refused, the download is retried,
        // and the user must press release again.
        if (postId != null && profile == null && mImageDelete.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(this, getString(R.string.upload_failed));
            getConfigurationByPostId();
            return;
        }
        // This blocks repeated submits. Only the failure paths turn the button back on, because
        // success leaves the screen.
        mTextRelease.setEnabled(false);
        List<String> exhibitionList = new ArrayList<>();
        // The first picture becomes the exhibition list, and the whole list is the carousel, both
        // as JSON arrays. For example [a, b] gives exhibition ["a"] and carousel ["a","b"], and an
        // empty grid gives "[]" for both.
        if (list.size() > 0) {
            exhibitionList.add(list.get(0));
        }
        Post post = new Post();
        // A null id is sent for a new post, and postId for an edit.
        post.setId(postId);
        post.setTerritoryId(territoryId);
        // 选了方案时为方案帖子(4)，否则为3
        post.setType(profile != null ? 4 : 3);
        post.setPublishState(1);
        post.setPublishTerminal(1);
        post.setTitle(title);
        post.setContent(content);
        post.setExhibitionUrl(JSON.toJSONString(exhibitionList));
        post.setCarouselUrl(JSON.toJSONString(list));
        // Profile fields are added only when a profile is held, matching type 4.
        if (profile != null) {
            post.setConfigName(profile.getName());
            post.setConfigurationId(profile.getConfigurationId());
            post.setConfigContentJSON(Utils.newKeyMappingProfile(profile));
            post.setPhoneType(profile.getPhoneName());
            post.setProduceProject(profile.getProject());
            post.setProduceAgreementVersion(profile.getDeviceProtocol());
        }
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(post), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi().saveConfig(requestBody).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        mTextRelease.setEnabled(true);
                        ToastUtil.showToast(this, bean.getMsg());
                        return;
                    }
                    ToastUtil.showToast(this, getString(R.string.release_successful));
                    // The success toast stays visible for one second before the screen changes.
                    Observable.timer(1, TimeUnit.SECONDS).compose(RxScheduler.Obs_io_main())
                            .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                            .subscribe(timer -> {
                                // After an edit, the web page's JavascriptInterface receives the
                                // postId and new title, when one is registered, and the activity
                                // finishes. A new post instead opens its detail page using the id
                                // in the response.
                                if (postId != null) {
                                    JavascriptInterface jsInterface = ApplicationContext.getInstance().getWebJavascriptInterface();
                                    if (jsInterface != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("postId", postId);
                                        jsonObject.put("title", title);
                                        jsInterface.callback(jsonObject.toJSONString());
                                    }
                                    finish();
                                } else {
                                    startWebViewActivity(bean.getData());
                                }
                            }, error -> {
                            });
                }, error -> {
                    mTextRelease.setEnabled(true);
                    ToastUtil.showToast(this, getString(R.string.upload_failed));
                });
    }

    private void startWebViewActivity(String data) {
        try {
            // The response data is JSON holding the new "id". For example id 57 adds "&id=57" to
            // url. A parse failure is only logged and the activity stays open.
            JSONObject jsonObject = JSONObject.parseObject(data);
            int postId = jsonObject.getInteger("id");
            url = url + "&id=" + postId;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取帖子详情
     */
    private void getPost() {
        RetrofitClient.getInstance().getApi().postDetail(postId).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.showToast(this, bean.getMsg());
                        return;
                    }
                    this.post = bean.getData();
                    initData();
                }, error -> {
                });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fields are filled only in edit mode after getPost has stored the post. The territory
        // label is set in every case, even when territoryName is still null.
        if (postId != null && post != null) {
            mEditTitle.setText(post.getTitle());
            mEditContent.setText(post.getContent());
            List<String> list = Utils.parseJsonToList(post.getCarouselUrl(), String.class);
            mAdapter.setPictureList(list);
            territoryId = post.getTerritoryId();
            territoryName = post.getAreaName();
            // Only the label is restored here; the profile itself comes from
            // getConfigurationByPostId.
            if (!Utils.isEmptyString(post.getConfigName())) {
                setConfigurationChoice(true, post.getConfigName());
            }
        }
        mTextTerritoryName.setText(territoryName);
    }

    /**
     * The delete icon's visibility doubles as the "profile shown" marker that release() checks.
     */
    private void setConfigurationChoice(boolean isChoice, String text) {
        int iconResId;
        int deleteVisibility;
        int textColor;
        if (isChoice) {
            iconResId = R.mipmap.configuration_selected;
            deleteVisibility = View.VISIBLE;
            textColor = R.color.colorPrimary;
        } else {
            iconResId = R.mipmap.configuration_select;
            deleteVisibility = View.GONE;
            textColor = R.color.black;
        }
        mImageIcon.setBackgroundResource(iconResId);
        mTextName.setText(text);
        mTextName.setTextColor(getColor(textColor));
        mImageDelete.setVisibility(deleteVisibility);
    }

    private void closeLoadingDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The guard makes a failure report harmless when the dialog is absent or already
                // dismissed.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    private void showLoadingDialog() {
        // A new non-cancellable dialog is built for each upload and replaces the previous
        // reference.
        mLoadingDialog = new LoadingDialog.Builder(this)
                .setShowMessage(false)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        mLoadingDialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_configuration_release;
    }

    @Override
    protected int getTitleBar() {
        return R.string.release;
    }

}
