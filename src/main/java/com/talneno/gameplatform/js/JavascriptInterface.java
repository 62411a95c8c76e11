/*
 * Bridges a WebView page to native app features. The constructor loads an address and registers
 * this object so page script can call the annotated methods, each of which takes a JSON string.
 * Replies go through jsCallback, which reads the "callback" field from the request JSON and
 * evaluates that function in the page on the main thread. Requests that finish later (download,
 * login, photo upload, config publishing, game config) keep their request JSON in mCallback and
 * any extra data in mCallbackParam. The hosting screen then calls callback,
 * downloadGameCompleteCallback or onActivityResult, and clearCallback resets that shared state
 * once the matching reply has run.
 */
package com.talneno.gameplatform.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.GamePlatformApplication;
import com.talneno.gameplatform.HttpDownloader;
import com.talneno.gameplatform.activity.ConfigurationReleaseActivity;
import com.talneno.gameplatform.activity.LoginActivity;
import com.talneno.gameplatform.activity.WebViewActivity;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.manager.OssManager;
import com.talneno.gameplatform.util.ServerUtil;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.LoadingDialog;
import com.talneno.keyboardsetter.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavascriptInterface implements JsInterface {
    /**
     * Global object name the page script uses to reach the bridge, as in
     * QNative.getAppName(request).
     */
    public static final String NAME = "QNative";
    private FragmentActivity mActivity;
    private Context mContext;
    private WebView mWebView;
    /**
     * Request JSON of the one operation still waiting for a reply. It is only replaced or cleared
     * by the methods below, so a newer pending request overwrites an older one.
     */
    private String mCallback;
    /**
     * Extra data for the pending request. For a photo upload it is the file path; for a
     * publishConfig route it is the URI's query map serialized as JSON.
     */
    private String mCallbackParam;
    /**
     * Bound to the main looper. Bridge methods are invoked on a WebView background thread, so
     * every view change, dialog and evaluateJavascript call is posted through this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTextTitle;
    private LoadingDialog mLoadingDialog;
    private View mEmptyView;
    /**
     * Set when the main frame fails with a timeout, host-lookup or connect error, or when there is
     * no address. It stops onPageFinished from showing the WebView over the empty view.
     */
    private boolean isError = false;
    /**
     * Set once a camera or gallery request is dispatched. While it is set, callback() stays
     * silent, so the photo request is answered only by the upload result; clearCallback resets it.
     */
    private boolean isTakePhoto = false;

    /**
     * Finds the empty view inside the given view and the title inside the activity. It passes a
     * null address, so init reads the address from configuration under key.
     */
    public JavascriptInterface(FragmentActivity activity, Context context, WebView webView, View view, String key) {
        mActivity = activity;
        mContext = context;
        mWebView = webView;
        mEmptyView = view.findViewById(R.id.empty_view);
        mTextTitle = activity.findViewById(R.id.tv_title);
        init(key, null);
    }

    /**
     * Same as above but with an explicit url; an empty url still falls back to the configured
     * address for key.
     */
    public JavascriptInterface(FragmentActivity activity, Context context, WebView webView, WebViewActivity webViewActivity, String key, String url) {
        mActivity = activity;
        mContext = context;
        mWebView = webView;
        mEmptyView = webViewActivity.findViewById(R.id.empty_view);
        mTextTitle = activity.findViewById(R.id.tv_title);
        init(key, url);
    }

    /**
     * Applies the WebView settings, resolves the address, loads it, installs the navigation and
     * error client and the retry listener, then exposes this object to script.
     */
    private void init(String key, String address) {
        Utils.webSetting(mWebView);
        if (Utils.isEmptyString(address)) {
            address = ApplicationContext.getInstance().getConfig(key);
        }
        // A white background is used only for pages whose address contains the configured
        // WEBSITE_HOST value.
        if (address.contains(ApplicationContext.getInstance().getConfig("WEBSITE_HOST"))) {
            mWebView.setBackgroundColor(GamePlatformApplication.getContext().getColor(R.color.white));
        }
        mWebView.loadUrl(address);
        // Effectively final copy for the listeners below, because address is reassigned above.
        String finalAddress = address;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String current = view.getUrl();
                String host = Uri.parse(url).getHost();
                if (host != null && current != null && host.equals(Uri.parse(current).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        Utils.openBrowser(mContext, url);
                    } catch (ActivityNotFoundException e) {
                        Log.e("shouldOverrideUrlLoading", "no handler for " + url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("onReceivedError", "Ok");
                // Errors in subresources such as images are ignored, so only a failed page swaps
                // in the empty view.
                if (!request.isForMainFrame()) {
                    return;
                }
                //这里进行无网络或错误处理，具体可以根据errorCode的值进行判断，做跟详细的处理。
                Log.e("onReceivedError", "ErrorCode=" + error.getErrorCode());
                Log.e("onReceivedError", "Description=" + error.getDescription());
                int errorCode = error.getErrorCode();
                // Only these three network failures hide the page; other error codes leave the
                // WebView as it is.
                switch (errorCode) {
                    case ERROR_TIMEOUT:
                    case ERROR_HOST_LOOKUP:
                    case ERROR_CONNECT:
                        mWebView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                        isError = true;
                        break;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler
                    handler, SslError error) {
                Log.e("onReceivedSslError", "Ok");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                String message = "SSL Certificate error.";
                // Any other primary error keeps the generic text, and the question is appended in
                // every case.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " Do you want to continue anyway?";
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // isError is cleared on a new page start only after configuration has been
                // initialized. Before that, an earlier failure keeps the empty view up through
                // onPageFinished.
                Log.e("onPageStarted", "Ok");
                //标志着初次加载页面失败之后，不再显示
                if (ApplicationContext.getInstance().isInitConfiguration()) {
                    isError = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("onPageFinished", "Ok");
                //当前url不出现错误时再显示
                if (!isError) {
                    // onPageFinished also fires after a failed load, so the isError check above is
                    // what keeps a broken page hidden.
                    mWebView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the empty view retries. If configuration was never initialized, it starts
        // ServerUtil.initConfiguration and loads the address configured for key. Otherwise it
        // reloads the page, or looks up the key again when init had no address.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.empty_view:
                        if (!ApplicationContext.getInstance().isInitConfiguration()) {
                            ServerUtil.initConfiguration(mActivity);
                            loadUrl(key);
                            return;
                        }
                        // An empty finalAddress means nothing real was loaded, so reloading would
                        // not help; the address is read from configuration instead.
                        if (Utils.isEmptyString(finalAddress)) {
                        loadUrl(key);
                    } else {
                        mWebView.reload();
                    }
                    break;
                }
            }
        });
        // With no address, the empty view is shown at once and isError is set, so a later
        // onPageFinished cannot reveal the blank WebView.
        if (Utils.isEmptyString(address)) {
            mWebView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            isError = true;
        }
        // From here on, page script can call the methods marked
        // @android.webkit.JavascriptInterface through NAME.
        mWebView.addJavascriptInterface(this, NAME);
    }

    /**
     * Replaces the view that setNavigationTitle writes to, for hosts whose title is not the
     * activity's tv_title.
     */
    public void setTitleTextView(TextView textView) {
        mTextTitle = textView;
    }

    @android.webkit.JavascriptInterface
    @Override
    public void installedGame(final String params) {
        new Thread() {

            @Override
            public void run() {
                List<String> array = new ArrayList<>();
                PackageManager pm = mActivity.getPackageManager();
                List<PackageInfo> packageInfos = pm.getInstalledPackages(24063);
                for (PackageInfo packageInfo : packageInfos) {
                    String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    if (Utils.isEmptyString(packageInfo.packageName)) {
                        continue;
                    }
                    System.out.println("应用的名字:" + appName);
                    System.out.println("包信息:" + packageInfo.toString());
                    System.out.println("包名:" + packageInfo.packageName);
                    System.out.println("包共享user id" + packageInfo.sharedUserId);
                    //返回包名
                    array.add(packageInfo.packageName);
                }
                JSONObject json = new JSONObject();
                json.put("result", 0);
                json.put("packageList", array);
                jsCallback(params, json.toJSONString());

            }
        }.start();

    }

    @android.webkit.JavascriptInterface
    @Override
    public void downloadGame(final String params) {
        // The download runs on its own thread. The request needs id and url. Empty params return
        // before any dialog appears, and the page gets no reply.
        new Thread() {
            @Override
            public void run() {
                JSONObject results = new JSONObject();
                try {
                    if (Utils.isEmptyString(params)) {
                        return;
                    }
                    showDownloadDialog();
                    // Saved so that downloadGameCompleteCallback can report the install once the
                    // installer returns.
                    mCallback = params;
                    JSONObject json = JSONObject.parseObject(params);
                    String id = json.getString("id");
                    String url = json.getString("url");
                    results.put("id", id);
                    String packName = json.getString("androidPackage");
                    // The APK is stored in Constants.UPDATE_DIR under a name that
                    // Utils.getReallyFileName derives from url.
                    String filePath = Constants.UPDATE_DIR + "/" + Utils.getReallyFileName(url);
                    HttpDownloader httpDownloader = new HttpDownloader(url, filePath, new HttpDownloader.HttpDownloaderListener() {

                        @Override
                        public void onFileDownloadProgress(HttpDownloader hDownloader, final String path, final int percents) {
                            // Progress arrives on the downloader's thread. Posting through the
                            // same handler that showDownloadDialog used earlier queues these
                            // updates after the dialog is created.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    downloadProgressDialog.setProgress(percents);
                                }
                            });

                        }

                        @Override
                        public void onFileDownloadDone(HttpDownloader hDownloader, final String path, int result) {
                            //关闭下载进度条
                            closeDownloadDialog();
                            // A result of -1 means the download failed. The reply carries the id
                            // and -1, and mCallback is cleared so no later success report is sent
                            // for it.
                            if (result == -1) {
                                //下载失败，返回 -1
                                mCallback = null;
                                results.put("result", result);
                                jsCallback(params, results.toJSONString());
                                return;
                            }
                            // 安装apk
                            Utils.installApplication(mContext,mActivity,filePath);
                        }
                    });
                    httpDownloader.start();
                } catch (Exception ex) {
                    // Setup failures such as unparsable params or a bad url get the same -1 reply
                    // as a failed download.
                    closeDownloadDialog();
                    mCallback = null;
                    results.put("result", -1);
                    jsCallback(params, results.toJSONString());
                    ex.printStackTrace();
                }


            }
        }.start();
    }

    @android.webkit.JavascriptInterface
    @Override
    public void openGame(final String params) {
        // The request needs androidPackage. An empty name, a package that Utils.checkPackInfo
        // rejects, or a missing launch intent each show open_failed, and no reply is sent to the
        // page in any case.
        JSONObject json = JSONObject.parseObject(params);
        String packName = json.getString("androidPackage");
        if (Utils.isEmptyString(packName)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.open_failed));
            return;
        }
        if (!Utils.checkPackInfo(mActivity, packName)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.open_failed));
            return;
        }

        Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(packName);
        if (launchIntent == null) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.open_failed));
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK makes the game start in its own task rather than on top of this
        // screen.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(launchIntent);
    }

    @android.webkit.JavascriptInterface
    @Override
    public void setNavigationTitle(String params) {
        // An empty title is ignored. setText is posted because the view may only be touched on the
        // main thread.
        JSONObject json = JSONObject.parseObject(params);
        String title = json.getString("title");
        //没有值直接返回
        if (Utils.isEmptyString(title)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTextTitle.setText(title);
            }
        });


    }

    @android.webkit.JavascriptInterface
    @Override
    public void closeWebView() {
        // Delegates to ActivityManager, which decides which web screen to finish.
        ActivityManager.getInstance().finishWebActivity();
    }

    @android.webkit.JavascriptInterface
    @Override
    public void route(String params) {
        // Dispatches on substrings of the request's uri field, so the first branch whose marker
        // appears in the uri wins. The request is kept as pending only when it carries a callback
        // field, so branches that answer later can reach it.
        JSONObject json = JSONObject.parseObject(params);
        String uri = json.getString("uri");
        if (Utils.isEmptyString(uri)) {
            Log.d("route uri is null", params);
            return;
        }

        String callback = json.getString("callback");
        if (!Utils.isEmptyString(callback)) {
            mCallback = params;
        }
        if (uri.contains("qmacro://auth/signin")) {
            //登录界面
            User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
            // If a user is already signed in, nothing happens and no reply is sent; otherwise
            // LoginActivity opens with the whole request as json_key.
            if (user != null) {
                //用户已登录
                return;
            }
            startActivity(params, LoginActivity.class);
        } else if (uri.contains("qmacro://community/publishConfig")) {
            //分享配置
            mCallbackParam = JSON.toJSONString(Utils.getUrlParams(uri));
            // The URI's query parameters were just stored in mCallbackParam; the publishing screen
            // receives the whole request.
            Intent intent = new Intent(mContext, ConfigurationReleaseActivity.class);
            intent.putExtra("json_key", params);
            mActivity.startActivity(intent);
        } else if (uri.contains("qmacro://game/config")) {
            // Looks up a key-mapping profile by the name query parameter. If Utils.isOpenProfile
            // or Utils.isContains rejects it, an empty reply goes to mCallback, which is this
            // request only if it had a callback field. A rejection by Utils.isContains also shows
            // an error toast.
            Map<String, String> map = Utils.getUrlParams(uri);
            String name = map.get("name");
            KeyMappingProfile profile = ApplicationContext.getInstance().getKeyMappingProfileManager().getProfile(name);
            if (!Utils.isOpenProfile(mContext, profile)) {
                jsCallback(mCallback, "");
                return;
            }
            if (!Utils.isContains(profile)) {
                jsCallback(mCallback, "");
                ToastUtil.showToast(mContext, mContext.getString(R.string.error_unable_open_configuration));
                return;
            }
            // The setting view is opened on the main thread, and the page is answered only when
            // Utils.showSettingView returns 0.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int c = Utils.showSettingView(mContext, mActivity, profile);
                    if (c == 0) {
                        //打开成功之后，做个回调
                        jsCallback(mCallback, "");
                    }
                }
            });

        } else if (uri.contains("qmacro://community/common/web")) {
            // Opens another WebViewActivity with the whole request as json_key.
            startActivity(params, WebViewActivity.class);
        } else if (uri.contains("qmacro://share")) {
            Map<String, String> map = Utils.getUrlParams(uri);
            final String shareTitle = map.get("title");
            final String shareDescription = map.get("detail");
            final String shareImage = map.get("image");
            final String shareUrl = map.get("url");
        } else if (uri.contains("qmacro://community/common/browser")) {
            // Opens the url query parameter in an external browser; a missing url is ignored.
            Map<String, String> map = Utils.getUrlParams(uri);
            String url = map.get("url");
            if (Utils.isEmptyString(url)) {
                return;
            }
            Utils.openBrowser(mContext, url);
        }
    }

    @android.webkit.JavascriptInterface
    @Override
    public void print(String params) {
        // Writes the request's log field to the debug log.
        JSONObject json = JSONObject.parseObject(params);
        String log = json.getString("log");
        Log.d("------输出内容------", log);
    }

    @android.webkit.JavascriptInterface
    @Override
    public void transferConfig(final String params) {
        // Downloads a shared config by postId. The network call runs on the io scheduler and the
        // result is handled on the main thread. fastjson's getIntValue yields 0 when postId is
        // absent.
        JSONObject json = JSONObject.parseObject(params);
        int id = json.getIntValue("postId");
        RetrofitClient.getInstance().getApi().downloadConfig(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                            // A non-zero server code shows the server's message and stops without
                            // a reply.
                            if (bean.getCode() != 0) {
                                ToastUtil.showToast(mContext, bean.getMsg());
                                return;
                            }
                            KeyMappingProfile profile = bean.getData();
                            profile.setKeyMappings(Utils.getKeyMapping(profile));
                            Utils.compatibleProfile(profile);
                            // addProfile returns 0 on success, which picks the success toast and,
                            // further down, the statistics post.
                            int result = ApplicationContext.getInstance().getKeyMappingProfileManager().addProfile(profile);
                            String message = mContext.getString(result == 0 ? R.string.download_successful : R.string.download_failed);
                            ToastUtil.showToast(mContext, message);
                            String callback = json.getString("callback");
                            // The reply with the profile name is sent whenever a callback was
                            // given, even if addProfile failed.
                            if (!Utils.isEmptyString(callback)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", profile.getName());
                                jsCallback(params, jsonObject.toJSONString());
                            }
                            if (result == 0){
                                ApplicationContext.getInstance().getStatisticsManager().postsConfigDownload(profile);
                            }
                        }
                        , throwable -> {
                            // Network or parsing errors only show a toast; the page gets no reply.
                            ToastUtil.showToast(mContext, mContext.getString(R.string.download_failed));
                        });
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getCurrentUser(String params) {
        // 需要回调，params为传递而来回调的函数名称
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        String userInfo;
        if (user == null) {
            JSONObject jsonObject = new JSONObject();
            userInfo = jsonObject.toJSONString();
        } else {
            userInfo = JSON.toJSONString(user);
        }
        jsCallback(params, userInfo);
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getAPPVersion(String params) {
        // The reply is the bare version name string, not JSON.
        jsCallback(params, Utils.getVersionName(mActivity));
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getAppName(String params) {
        // Replies with the app name and five description strings from resources, so they follow
        // the device's current locale.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appName", mContext.getString(R.string.app_name));
        jsonObject.put("description_one", mContext.getString(R.string.description_one));
        jsonObject.put("description_two", mContext.getString(R.string.description_two));
        jsonObject.put("description_three", mContext.getString(R.string.description_three));
        jsonObject.put("description_four", mContext.getString(R.string.description_four));
        jsonObject.put("description_five", mContext.getString(R.string.description_five));
        jsCallback(params, jsonObject.toJSONString());
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getAPPLanguage(String params) {
        // Replies with a code field holding what Utils.getLanguage returns.
        String language = Utils.getLanguage();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", language);
        jsCallback(params, jsonObject.toJSONString());
    }

    @android.webkit.JavascriptInterface
    @Override
    public void takePhoto(String params) {
        // The request becomes pending so the upload result can answer it. Type 1 opens the camera
        // with request code 2; every other type opens the gallery with code 3, and
        // onActivityResult handles both codes.
        mCallback = params;
        JSONObject json = JSONObject.parseObject(params);
        switch (json.getInteger("type")) {
            //0从相册获取；1拍照获取
            case 1:
                takePhoto();
                break;
            default:
                Utils.openPic(mActivity, 3);
                break;
        }
        // Set after dispatch so that callback() does not answer this request before the upload
        // finishes.
        isTakePhoto = true;
    }


    /**
     * Answers the pending request with an empty string.
     */
    public void callback() {
        callback("");
    }

    public void callback(String key) {
        // Does nothing when no request is pending or a photo flow owns it. Otherwise the reply
        // also clears the pending state through jsCallback.
        if (Utils.isEmptyString(mCallback) || isTakePhoto) {
            return;
        }
        jsCallback(mCallback, key);
    }

    public void phoneCallback() {
        // Uploads mCallbackParam only while a request is pending, because the upload's reply is
        // addressed to mCallback.
        if (Utils.isEmptyString(mCallback)) {
            return;
        }
        upload(mCallbackParam);
    }


    public void clearCallback() {
        // Resets all pending state. It runs after the matching reply, after a failed upload and
        // after a cancelled camera request.
        mCallback = "";
        mCallbackParam = "";
        isTakePhoto = false;
    }

    public void downloadGameCompleteCallback() {
        // Meant to run after the installer returns. It re-reads the stored download request and
        // replies only if its package now passes Utils.checkPackInfo; otherwise the request stays
        // pending. Example: a stored request with id "7", androidPackage "x.y" and callback "onDl"
        // gets onDl called with result 0, id "7" and androidPackage "x.y", which then clears the
        // pending state.
        if (Utils.isEmptyString(mCallback)) {
            return;
        }
        JSONObject json = JSONObject.parseObject(mCallback);
        String packName = json.getString("androidPackage");
        if (!Utils.checkPackInfo(mActivity, packName)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result", 0);
        jsonObject.put("id", json.getString("id"));
        jsonObject.put("androidPackage", packName);
        jsCallback(mCallback, jsonObject.toJSONString());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Codes 2 and 3 match those passed to Utils.takePhoto and Utils.openPic. A camera result
       // other than OK drops the whole request; OK uploads the path that takePhoto stored.
       if (requestCode == 2) {
            //拍照
            if (resultCode != Activity.RESULT_OK) {
                clearCallback();
                return;
            }
            phoneCallback();
        } else if (requestCode == 3) {
            //从相册选择
            if (data == null) {
                return;
            }
            String picPath = Utils.getFilePath(mActivity, data.getData());
            if (Utils.isEmptyString(picPath)) {
                ToastUtil.showToast(mActivity, mContext.getString(R.string.error_get_image_address_failed));
                return;
            }
            // The resolved gallery path replaces mCallbackParam before the upload starts.
            mCallbackParam = picPath;
            phoneCallback();
        }
    }

    public void reload() {
        mWebView.reload();
    }

    //-------------------------------------------------------------------
    private ProgressDialog downloadProgressDialog;

    /**
     * jsonParam is the original request JSON and json is the payload, passed as one single-quoted
     * string argument. Example: request {"callback":"onUser"} with payload {"a":"it's"} runs
     * javascript:onUser('{"a":"it\'s"}'). A null payload becomes the text null inside the quotes.
     */
    private void jsCallback(String jsonParam, final String json) {
        // With no request there is nowhere to send the reply, so nothing runs.
        if (Utils.isEmptyString(jsonParam)) {
            return;
        }
        // Posted to the main thread, where WebView methods must be called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = JSONObject.parseObject(jsonParam);
                // 转义后放入单引号字符串，避免内容破坏脚本
                String escaped = json == null ? null : json.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                String script = "javascript:" + jsonObject.getString("callback") + "('" + escaped + "')";
                System.out.println("script = " + script);
                mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //此为JS代码执行后的返回值(Android 4.4及以上)
                        if (jsonParam.equals(mCallback)) {
                            clearCallback();
                        }
                    }
                });
            }
        });

    }

    private void showDownloadDialog() {
        // Lets the download thread request the dialog, which must be built on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    private void closeDownloadDialog() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The guard makes closing harmless when the dialog was never shown or is already
                // gone.
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.dismiss();
                }

            }
        });
    }

    private void showProgressDialog() {
        // Must run on the main thread. Each call builds a new dialog and replaces the reference.
        // The maximum of 100 matches the percent values from the downloader, and because the
        // dialog cannot be cancelled, only closeDownloadDialog removes it.
        downloadProgressDialog = new ProgressDialog(mContext);
        downloadProgressDialog.setTitle(R.string.downloading);
        downloadProgressDialog.setMessage(mContext.getString(R.string.please_wait));
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setMax(100);
        downloadProgressDialog.show();
    }

    private void startActivity(String param, Class<?> cls) {
        // The target screen receives the whole request JSON under the json_key extra.
        Intent i = new Intent(mContext, cls);
        i.putExtra("json_key", param);
        mActivity.startActivity(i);
    }

    private void takePhoto() {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        String sd = Environment.getExternalStorageDirectory().getPath();
        String fileBasePath = sd + "/GamePlatform/photo/";
        File file = new File(fileBasePath);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        // The file name is the user id and an underscore, then the current millisecond time and
        // .jpg. For example, user 42 at millisecond 1000 gives GamePlatform/photo/42_1000.jpg
        // under external storage, and with no user it is just 1000.jpg.
        String fileName = fileBasePath + (user != null ? user.getId() + "_" : "") + System.currentTimeMillis() + ".jpg";
        File saveFile = new File(fileName);
        Uri imgUri=Uri.fromFile(new File(fileName));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            imgUri = FileProvider.getUriForFile(mContext, "com.talneno.gameplatform.provider", saveFile);
        }
        Utils.takePhoto(mActivity, imgUri, 2);
        // Stored for phoneCallback, which uploads it once onActivityResult sees code 2 with
        // RESULT_OK.
        mCallbackParam = fileName;
    }

    private void upload(final String fileName) {
        // Fetches upload credentials first, on the io scheduler, and handles them on the main
        // thread. A non-zero code shows a toast and leaves the request pending.
        RetrofitClient.getInstance().getApi().ossConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                            if (bean.getCode() != 0) {
                                ToastUtil.showToast(mContext, mContext.getString(R.string.oss_upload_failed));
                                return;
                            }
                            showLoadingDialog();
                            OssManager manager = new OssManager(mContext, bean.getData());
                            String name = Utils.getFileNameOfFeedback(fileName);
                            // On success the message from OssManager goes to the pending callback,
                            // which clears the state. On failure the state is cleared and a toast
                            // is shown. Dialog closes and replies are posted, so these listener
                            // methods work from any thread.
                            manager.asyncPutImage(name, fileName, new OssManager.OssManagerListener() {
                                        @Override
                                        public void onSuccess(int code, String message) {
                                            closeLoadingDialog();
                                            //调用JS 方法 返回文件路径信息
                                            jsCallback(mCallback, message);
                                        }

                                        @Override
                                        public void onFailure(int code) {
                                            closeLoadingDialog();
                                            clearCallback();
                                            ToastUtil.showToast(mContext, mContext.getString(R.string.upload_failed));
                                        }

                                        @Override
                                        public void onProgress(int currentSize, int totalSize) {
                                        }
                                    }
                            );
                        }
                        , throwable -> {
                            // Errors while fetching credentials end the request the same way a
                            // failed upload does.
                            closeLoadingDialog();
                            clearCallback();
                            ToastUtil.showToast(mContext, mContext.getString(R.string.upload_failed));
                        });


    }

    private void closeLoadingDialog() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The guard covers a dialog that was never created or was already dismissed.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

            }
        });
    }

    private void showLoadingDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog has no message and cannot be dismissed by the user, so only
                // closeLoadingDialog removes it.
                LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(mContext)
                        .setShowMessage(false)
                        .setCancelable(false)
                        .setCancelOutside(false);
                mLoadingDialog = loadBuilder.create();
                mLoadingDialog.show();
            }
        });
    }

    private void loadUrl(String key) {
        // Reads the configured address again on each call, so a value filled in after
        // configuration init is picked up.
        String address = ApplicationContext.getInstance().getConfig(key);
        mWebView.loadUrl(address);
    }
}
