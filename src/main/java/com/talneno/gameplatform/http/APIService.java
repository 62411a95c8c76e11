/*
 * Declares the backend's HTTP endpoints for Retrofit, each returning a Flowable of a DataBean
 * envelope whose code, msg and data fields callers inspect, as PersonalCenterFragment does with
 * lastVersion. The calls cover accounts, games, key-mapping configurations, community posts, app
 * and firmware version checks, unread messages, OSS authorization and startup configuration.
 * Callers reach it through RetrofitClient.getInstance().getApi() and build their own JSON
 * RequestBody for the body-taking methods. Paths are relative and are resolved against the
 * Retrofit instance's base URL. Because Retrofit's RxJava Flowables are cold, no request is sent
 * until a subscriber attaches.
 */
package com.talneno.gameplatform.http;

import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.entity.Configuration;
import com.talneno.gameplatform.entity.ConfigurationDefault;
import com.talneno.gameplatform.entity.DataBean;
import com.talneno.gameplatform.entity.Firmware;
import com.talneno.gameplatform.entity.Game;
import com.talneno.gameplatform.entity.ListEntity;
import com.talneno.gameplatform.entity.Message;
import com.talneno.gameplatform.entity.OSSConfig;
import com.talneno.gameplatform.entity.Post;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.key.KeyMappingProfile;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {

    /**
     * 用户登录
     *
     * @param requestBody 请求参数
     * @return
     */
    @POST("user/login/app")
    Flowable<DataBean<User>> login(@Body RequestBody requestBody);

    /**
     * 用户登出
     *
     * @return
     */
    @POST("user/logout")
    Flowable<DataBean> logout();

    /**
     * 忘记密码
     *
     * @param requestBody 请求参数
     * @return
     */
    @PUT("user/consumer/forgot")
    Flowable<DataBean> forgot(@Body RequestBody requestBody);

    /**
     * 更新用户信息
     *
     * @param requestBody 请求参数
     * @return
     */
    @PUT("user/update")
    Flowable<DataBean> update(@Body RequestBody requestBody);

    /**
     * 注册
     *
     * @param requestBody 请求参数
     * @return
     */
    @POST("user/consumer/regist")
    Flowable<DataBean> register(@Body RequestBody requestBody);

    /**
     * 获取验证码
     *
     * @param phone
     * @return
     */
    @POST("user/code/{phone}")
    Flowable<DataBean> code(@Path("phone") String phone);

    /**
     * 从分类获取游戏列表
     *
     * @return
     */
    @GET("game/app/game/configuration/default/list")
    Flowable<DataBean<List<Game>>> getGameList();

    /**
     * 获取游戏详情
     *
     * @param id
     * @return
     */
    @POST("game/detail/{id}")
    Flowable<DataBean<Game>> gameDetail(@Path("id") int id);

    /**
     * 获取默认配置列表
     *
     * @param width
     * @param height
     * @param produceType
     * @return
     */
    @GET("game/app/configuration/default/list")
    Flowable<DataBean<List<ConfigurationDefault>>> getConfigurationDefault(@Query("width") int width,
                                                                           @Query("height") int height,
                                                                           @Query("produceType") int produceType);

    /**
     * 保存配置
     *
     * @param requestBody 请求参数
     * @return
     */
    @POST("game/app/configuration/default/save")
    Flowable<DataBean> saveConfigurationDefault(@Body RequestBody requestBody);

    /**
     * 根据id获取配置
     *
     * @param id
     * @return
     */
    @GET("game/app/configuration/default/download/{id}")
    Flowable<DataBean<Configuration>> downloadConfigurationDefault(@Path("id") int id);

    /**
     * 获取该账号下的配置列表
     *
     * @param keyWords 关键字
     * @return
     */
    @GET("game/app/configuration/page/1000/1")
    Flowable<DataBean<ListEntity<Configuration>>> getConfiguration(@Query("name") String keyWords);

    /**
     * 下载配置
     *
     * @param requestBody 请求参数
     * @return
     */
    @POST("game/app/configuration/download/")
    Flowable<DataBean<List<Configuration>>> downloadConfiguration(@Body RequestBody requestBody);

    /**
     * 保存配置
     *
     * @param requestBody 请求参数
     * @return
     */
    @POST("game/app/configuration/add")
    Flowable<DataBean> addConfiguration(@Body RequestBody requestBody);

    /**
     * 删除配置
     *
     * @param requestBody 请求参数
     * @return
     */
    @HTTP(method = "DELETE", path = "game/app/configuration/del", hasBody = true)
    Flowable<DataBean> deleteConfiguration(@Body RequestBody requestBody);

    /**
     * 保存配置到帖子
     *
     * @return
     */
    @POST("community/post/config/save")
    Flowable<DataBean<String>> saveConfig(@Body RequestBody requestBody);

    /**
     * 从帖子下载配置
     *
     * @return
     */
    @GET("community/post/config/download/{id}")
    Flowable<DataBean<KeyMappingProfile>> downloadConfig(@Path("id") int id);

    /**
     * 收藏记录
     *
     * @return
     */
    @POST("collection/record")
    Flowable<DataBean> record(@Body RequestBody body);

    /**
     * 帖子详情
     *
     * @param id
     * @return
     */
    @POST("community/post/dateil/{id}")
    Flowable<DataBean<Post>> postDetail(@Path("id") int id);

    /**
     * app更新检测接口
     *
     * @param requestBody 请求参数
     * @return
     */
    @POST("user/version/last")
    Flowable<DataBean<JSONObject>> lastVersion(@Body RequestBody requestBody);

    /**
     * 获取oss token
     *
     * @return
     */
    @GET("external/authorization")
    Flowable<DataBean<OSSConfig>> ossConfig();

    /**
     * 固件更新检测接口
     *
     * @param requestBody 请求参数
     * @return
     */
    @POST("user/firmware/last")
    Flowable<DataBean<Firmware>> lastFirmware(@Body RequestBody requestBody);

    /**
     * 消息未读列表
     *
     * @return
     */
    @GET("community/app/message/reply/unread/list")
    Flowable<DataBean<List<Message>>> getMessageReplyUnreadList();

    /**
     * 外部配置项初始化
     *
     * @return
     */
    @GET("user/dictionaries/ANDROID_CONFIGS/")
    Flowable<DataBean<JSONObject>> initConfigs();
}
