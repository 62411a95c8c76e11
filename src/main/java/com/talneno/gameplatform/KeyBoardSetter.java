/*
 * Coordinates the key-mapping and macro setting windows with a connected keyboard, and serves as
 * the listener for keyboard service events. Showing a setting window first switches the keyboard
 * into setting or macro mode and creates the layout only after that succeeds. Hiding works the
 * other way round, and a refused mode change leaves the window open. Profile edits are saved and
 * then pushed to the device in a fixed order: screen size, one mapping per key, macro sub-keys for
 * type-7 keys, and an end marker. Device details parsed from the edition string and from later
 * queries are written into the shared Device held by ApplicationContext, while macro sending and
 * most device queries run on plain background threads.
 */
package com.talneno.gameplatform;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.entity.Button;
import com.talneno.gameplatform.entity.ConfigurationDefault;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.Game;
import com.talneno.gameplatform.entity.MacroBurst;
import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.entity.MacroExchangeRocker;
import com.talneno.gameplatform.entity.MacroKey;
import com.talneno.gameplatform.entity.MacroKeyMapping;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.entity.MacroRocker;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.key.cmd.QueryDeviceTypePlatformCmd;
import com.talneno.gameplatform.key.cmd.QueryElectricQuantityCmd;
import com.talneno.gameplatform.key.cmd.QueryPhysicalAppearanceCmd;
import com.talneno.gameplatform.key.cmd.QuerySleepTimeCmd;
import com.talneno.gameplatform.key.mapping.ComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.JoyStickKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.MacroDefinitionKeyMapping;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.KeyDisplayLayout;
import com.talneno.gameplatform.view.KeySettingLayout;
import com.talneno.gameplatform.view.LoadingView;
import com.talneno.gameplatform.view.MacroSettingLayout;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class KeyBoardSetter implements KeyBoardService.KeyBoardServiceListener {
	/**
	 * Used to build every layout, look up strings and show toasts.
	 */
	private Context		context;
	/**
	 * Bound to the main looper, so runnables posted from the background threads here run on the UI
	 * thread.
	 */
	private	Handler		handler;
	/**
	 * Last measured height of the key setting layout, refreshed on each of its global layout
	 * passes together with activityWidth.
	 */
	private int			activityHeight;
	private int			activityWidth;
	/**
	 * Non-null from a successful showSettingView until a successful hideSettingView. The
	 * delegating methods further down that skip a null check may only be called while it is set.
	 */
	private KeySettingLayout	keySettingLayout;
	private MacroSettingLayout	macroSettingLayout;
	private KeyDisplayLayout	keyDisplayLayout;
	/**
	 * -1 means that no profile is shown in the display overlay.
	 */
	private	int					displayProfileId = -1;
	
	public KeyBoardSetter(Context context) {
		this.context	= context;
		// Handler on the main looper, so work posted through it runs on the UI thread whatever
		// thread posts it.
		this.handler	= new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Returns 0 on success, or -1 when the window is already in the requested state, no keyboard
	 * is available, or the device refuses the mode change.
	 */
	public int showSettingView(boolean showKey, Integer profileId) {
		if (! showKey)
			return hideSettingView();
		else
			return showSettingView(profileId);
	}
	
	public void showSettingView(boolean showKey) {
		if (! showKey)
			hideSettingView();
		else
			showSettingView();
	}
	
	/**
	 * Returns -1, leaving the window shown, when there is no keyboard or the device does not
	 * accept normal mode.
	 */
	private int hideSettingView() {
		if (keySettingLayout == null || ! keySettingLayout.isShown())
			return -1;

		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		if (keyBoard == null)
			return -1;
		int ret	= keyBoard.setKeyBoardToNormalMode();
		if (ret != 0)
			return -1;
		
		keySettingLayout.show(false);
		// Clearing the field makes the next showSettingView build a fresh layout instead of
		// reusing this one.
		keySettingLayout = null;
		return 0;
	}
	
	private void showSettingView() {
		showSettingView(null);
	}
	
	/**
	 * Steps run in this order: reject if already shown, require a current profile, switch the
	 * device to setting mode, then apply profileId, hide the floating window, reset the display
	 * overlay and build the layout. The profile check runs before profileId is applied, so it
	 * tests the profile that was current before the switch.
	 */
	private int showSettingView(Integer profileId) {
		if (keySettingLayout != null && keySettingLayout.isShown())
			return -1;
		
		if (getCurrentProfile() == null) {
			ToastUtil.showToast(context, context.getString(R.string.error_please_add_configuration));
			return -1;
		}

		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		if (keyBoard == null)
			return -1;
		
		int ret = keyBoard.setKeyBoardToSettingMode();
		System.out.println("ret==" + ret);
		if (ret != 0)
			return -1;
		
		// A null profileId keeps whichever profile is already current.
		if (profileId != null)
			ApplicationContext.getInstance().getKeyMappingProfileManager().setCurrentProfile(profileId);
		
		//隐藏悬浮窗
		ApplicationContext.getInstance().getKeyBoardService().hideFloatingWindow();
		// Read after setCurrentProfile so the layout receives the newly selected profile.
		KeyMappingProfile profile	= getCurrentProfile();
		// Recreates the display overlay with no profile; displayProfileId is left as it was
		// because displayProfileView only sets it for a non-null profile.
		displayProfileView(null);
		keySettingLayout = new KeySettingLayout(context, this);
		keySettingLayout.show(true);
		keySettingLayout.setKeyMappingProfile(profile);
		// The listener stays registered for the whole life of the layout and overwrites the stored
		// size on every layout pass.
		keySettingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	activityHeight	= keySettingLayout.getMeasuredHeight();
            	activityWidth	= keySettingLayout.getMeasuredWidth();
            }
        });
					
		// Opens a statistics session for the profile; quitSettingLayout closes it with
		// closeConfig.
		ApplicationContext.getInstance().getStatisticsManager().openConfig(profile);
		return 0;
	}
	
	private KeyMappingProfile getCurrentProfile() {
		return ApplicationContext.getInstance().getKeyMappingProfileManager().getCurrentProfile();
	}
	
	public void onKeyBoardConnected() {
		
	}
	
	@Override
	public void onKeyBoardConnecting() {
		
	}
	
	public void onKeyBoardDisconnected() {
		// A new Device replaces the old record, so version, battery and type data from the lost
		// keyboard are not kept.
		ApplicationContext.getInstance().setDevice(new Device());
		// Closes any open macro window. When Utils.isKeyBoardAvailable() reports false,
		// hideMacroSettingView drops the layout without sending a mode command.
		hideMacroSettingView();
	}
	
	@Override
	public void onKeyBoardEvent(KeyEvent keyEvent) {
		// Key events reach the setting window only while it is shown; otherwise they are dropped.
		if (keySettingLayout == null || ! keySettingLayout.isShown())
			return;
		keySettingLayout.updateKeyViewOfCode(keyEvent);
	}

	/**
	 * Rebuilds whichever setting window is shown after a configuration change such as rotation.
	 * The key window is checked first, and each branch returns, so at most one window is rebuilt.
	 */
	@Override
	public void onSystemConfigurationChanged(Configuration newConfig) {
		if (keySettingLayout != null && keySettingLayout.isShown()) {
			//释放旧的setting window
			keySettingLayout.show(false);
			//	修改当前配置信息
			KeyMappingProfile oldProfile	= getCurrentProfile();
			// The profile is given the new screen size and saved before the new layout is built,
			// so key positions are laid out against the current dimensions.
			oldProfile.setWidth(Utils.getScreenWidth());
			oldProfile.setHeight(Utils.getScreenHeight());
			ApplicationContext.getInstance().getKeyMappingProfileManager().updateProfile(oldProfile);
			//创建新的setting window并将旧的配置复制过去
			keySettingLayout = new KeySettingLayout(context, this);
			// Here the profile is set before show(true), the reverse of the order used in
			// showSettingView.
			keySettingLayout.setKeyMappingProfile(oldProfile);
			keySettingLayout.show(true);
			return;
		}
		
		if (macroSettingLayout != null && macroSettingLayout.isShown()) {
			macroSettingLayout.show(false);
			MacroProfile macroProfile	= ApplicationContext.getInstance().getMacroProfileManager().getCurrentProfile();
			macroSettingLayout = new MacroSettingLayout(context, this);
			macroSettingLayout.show(true);
			macroSettingLayout.showMacro(macroProfile);
			return;
		}
		
		// Reached only when neither setting window is shown.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			Utils.notFullScreen();
	}

	/**
	 * Test-mode reports go to the macro window only, and only while it is shown.
	 */
	@Override
	public void onKeyBoardTestMode(KeyEventTestMode keyEventTestMode) {
		if (macroSettingLayout != null && macroSettingLayout.isShown())
			macroSettingLayout.onKeyBoardTestMode(keyEventTestMode);
	}

	@Override
	public void onKeyBoardFirmwareVersion(String version) {
		
	}
	
	@Override
	public void onScreenRestore() {
		
	}
	
	/**
	 * Reads fixed-width fields from the edition string: characters 4–9 are the project coding
	 * (bid), 10–15 the protocol version and 16–21 the firmware version. A string shorter than 22
	 * characters throws StringIndexOutOfBoundsException.
	 */
	@Override
	public void onKeyBoardEdition(String version) {
		String	bid					= version.substring(4, 10);
		String	protocolVersion		= version.substring(10, 16);
		String	firmwareVersion		= version.substring(16, 22);
		// The device type is derived from bid here; queryDeviceTypePlatform may later overwrite it
		// with the value the device reports.
		int type	= Utils.getDeviceType(bid);
		Device device	= ApplicationContext.getInstance().getDevice();
		device.setProjectCoding(bid);
		device.setProtocolVersion(protocolVersion);
		device.setFirmwareVersion(firmwareVersion);
		device.setType(type);
		// The hardware version is read from characters 22–27 only when the string is longer than
		// 28 characters.
		if (version.length() > 28) {
			String hardwareVersion	= version.substring(22, 28);
			device.setHardwareVersion(hardwareVersion);
		}
		ApplicationContext.getInstance().setDevice(device);
		ApplicationContext.getInstance().setKeyBoardType(type);
		// Runs the battery query on the current thread and the remaining queries on a background
		// thread.
		queryMacroInfo();
		// If the key setting window was open when the edition arrived, the code re-enters full
		// screen, puts the device back in setting mode and refreshes the menu. The result of
		// setKeyBoardToSettingMode is only printed.
		if (keySettingLayout != null && keySettingLayout.isShown()) {
			KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
			if (keyBoard == null)
				return;
			ComponentActivity activity	= ActivityManager.getInstance().getActivity();
			if (activity != null)
				Utils.fullScreen(activity);
			int ret = keyBoard.setKeyBoardToSettingMode();
			System.out.println("setKeyBoardToSettingMode ret=" + ret);
			keySettingLayout.updateMenu();
		}
	}
	
	@Override
	public void onMacroReceived(byte[] data) {
		if (macroSettingLayout == null || ! macroSettingLayout.isShown())
			return;
	}
	
	/**
	 * The new profile is built from the screen size at the moment of creation and the project
	 * coding, protocol version and type of the current Device record. Any nonzero result from
	 * addProfile is reported as a repeated name.
	 */
	public void createNewProfile(String profileName, List<KeyMapping> keyMappingList) {
		Device device	= ApplicationContext.getInstance().getDevice();
		
		KeyMappingProfile profile = new KeyMappingProfile();
		profile.init(0, profileName, 0, Utils.getScreenWidth(), Utils.getScreenHeight(), device.getProjectCoding(), device.getProtocolVersion(), device.getType(), Utils.getDeviceBrand(), keyMappingList);
		int ret = ApplicationContext.getInstance().getKeyMappingProfileManager().addProfile(profile);
		if (ret != 0)
			Toast.makeText(context, context.getString(R.string.name_repetition), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Saves the profile and then streams it to the device. When no keyboard is present, the
	 * profile is still saved and nothing is sent. The result of each setKeyMapping call is
	 * ignored.
	 */
	public void updateProfile(int orientation, int width, int height, KeyMappingProfile profile, int page, boolean systemChanges) {
		profile.setOrientation(orientation);
		profile.setWidth(width);
		profile.setHeight(height);
		saveProfile(profile, systemChanges);
		
		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		if (keyBoard == null)
			return;
		
		System.out.println("width==" + width);
		System.out.println("height==" + height);
		
		keyBoard.setScreenSize(orientation, width, height);
		Collection<KeyMapping> keyMappingList	= profile.getKeyMappings();
		for (KeyMapping keyMapping : keyMappingList) {
			long code	= keyMapping.getCode();
			// Fields a mapping type does not carry are sent as 0. For example, a normal key of
			// type 1 sends its position with range, sensitivity, ex and ey all 0, and a mapping of
			// none of the four classes sends its code with every value 0.
			int x		= 0;
			int y		= 0;
			int ex		= 0;
			int ey		= 0;
			int range	= 0;
			int sensitive	= 0;
			int attribute	= 0;
			
			if (keyMapping instanceof NormalKeyMapping) {
				NormalKeyMapping normalKeyMapping	= (NormalKeyMapping)keyMapping;
				x			= normalKeyMapping.getPosition().x;
				y			= normalKeyMapping.getPosition().y;
				
				// Only normal keys of type 2 or 4 carry a radius and sensitivity.
				if (normalKeyMapping.getType() == 2 || normalKeyMapping.getType() == 4) {
					range		= normalKeyMapping.getRadius();
					sensitive	= normalKeyMapping.getSensitivity();
				}

				attribute	= normalKeyMapping.getType();
			}else if (keyMapping instanceof JoyStickKeyMapping) {
				JoyStickKeyMapping joyStickKeyMapping	= (JoyStickKeyMapping)keyMapping;
				x			= joyStickKeyMapping.getPosition().x;
				y			= joyStickKeyMapping.getPosition().y;
				range		= joyStickKeyMapping.getRadius();
				sensitive	= joyStickKeyMapping.getSensitivity();
				// For joysticks the attribute comes from the content object, not from the mapping
				// type.
				attribute	= joyStickKeyMapping.getContent().getAttribute();
			}else if (keyMapping instanceof ComposedKeyMapping) {
				// A composed mapping sends two points: points[0] as x/y and points[1] as ex/ey, so
				// it needs at least two points.
				ComposedKeyMapping composedKeyMapping	= (ComposedKeyMapping)keyMapping;
				x			= composedKeyMapping.getPoints()[0].x;
				y			= composedKeyMapping.getPoints()[0].y;
				ex			= composedKeyMapping.getPoints()[1].x;
				ey			= composedKeyMapping.getPoints()[1].y;
				attribute	= composedKeyMapping.getType();
			}else if (keyMapping instanceof MacroDefinitionKeyMapping) {
				MacroDefinitionKeyMapping macroDefinitionKeyMapping	= (MacroDefinitionKeyMapping)keyMapping;
				x			= macroDefinitionKeyMapping.getPosition().x;
				y			= macroDefinitionKeyMapping.getPosition().y;
				range		= macroDefinitionKeyMapping.getRadius();
				sensitive	= macroDefinitionKeyMapping.getSensitivity();
				attribute	= macroDefinitionKeyMapping.getType();
			}
			
			System.out.println(
					"code==" + code + "      " +
					"name==" + keyMapping.getName() + "     " +
					"x==" + x +
					"        y==" + y + "             " +
					"attribute == " + attribute + "             " +
					"sensitivity == " + sensitive + "       " +
					"page== " + page + "                           " +
					"range=" + range
					);
			keyBoard.setKeyMapping(code, x, y, ex, ey, range, sensitive, attribute, page);
		}
		
		// Macro sub-keys are sent in a second pass, after every key position has been sent.
		for (KeyMapping keyMapping : keyMappingList) {
			// type 7: macro key
			if (keyMapping.getType() != 7)
				continue;
			MacroDefinition macroDefinition	= ApplicationContext.getInstance().getMacroDefinition(keyMapping.getCode());
			// When systemChanges is true the key view is redrawn with its button count, 0 when the
			// macro has no definition. This dereferences keySettingLayout, so that case needs the
			// setting window to exist.
			if (systemChanges) {
				int buttonNum	= macroDefinition == null ? 0 : macroDefinition.getButtons().size();
				keySettingLayout.updateKeyView(keyMapping, buttonNum);
			}
			if (macroDefinition == null)
				continue;
			macroSetting(macroDefinition);
		}
		// The end marker carries the total number of mappings, not only the macro ones.
		keyBoard.setKeyMappingEnd(page, keyMappingList.size());
	}
	
	public void deleteProfile(KeyMappingProfile profile) {
		ApplicationContext.getInstance().getKeyMappingProfileManager().deleteProfile(profile);
	}
	
	/**
	 * Returns the device to normal mode through the service, brings back the floating window and
	 * screen, and closes the statistics session opened in showSettingView. The keySettingLayout
	 * field is not touched.
	 */
	public void quitSettingLayout(KeyMappingProfile profile) {
		KeyBoardService	keyBoardService	= ApplicationContext.getInstance().getKeyBoardService();
		keyBoardService.setKeyBoardToNormalMode();
		keyBoardService.showFloatingWindow();
		keyBoardService.restoreScreen();
		
		ApplicationContext.getInstance().getStatisticsManager().closeConfig(profile);
	}

	public void uploadProfile(Game game, int orientation, int width, int height, KeyMappingProfile profile) {
		try {
			int	terminal	= 1;
			// The size is normalized so the longer side is the width: 1080 by 2340 gives w = 2340
			// and h = 1080.
			int w	= Math.max(width, height);
			int h	= Math.min(width, height);
			// isDefault is set to 1 and the macros are embedded before serializing, so the
			// uploaded JSON carries both. It is reset to 0 only after a successful response.
			profile.setIsDefault(1);
			saveMacros(profile);

			String	devProtocol	= profile.getDeviceProtocol();
			ConfigurationDefault	configDefault	= new ConfigurationDefault();
			configDefault.setName(profile.getName());
			configDefault.setContentJSON(Utils.newKeyMappingProfile(profile));
			configDefault.setGameId(game.getId());
			configDefault.setGameAndroidPackage(game.getAndroidPackage());
			configDefault.setTerminal(terminal);
			configDefault.setWidth(w);
			configDefault.setHeight(h);
			configDefault.setProduceProject(profile.getProject());
			configDefault.setProduceAgreementVersion(devProtocol);
			configDefault.setProduceType(profile.getType());
			configDefault.setVersion(System.currentTimeMillis());

			// If there is no activity, getLifecycle() below throws NullPointerException, and the
			// outer catch reports it as a failed upload.
			ComponentActivity activity	= ActivityManager.getInstance().getActivity();
			
			RequestBody requestBody	= RequestBody.create(JSON.toJSONString(configDefault), Constants.CONTENT_TYPE);
			// The subscription is tied to the activity lifecycle and disposed when the activity is
			// destroyed, so a response that arrives later runs neither callback.
			RetrofitClient.getInstance().getApi()
					.saveConfigurationDefault(requestBody)
					.compose(RxScheduler.Flo_io_main())
					.as(RxScheduler.bindLifecycleDestroy(activity.getLifecycle()))
					.subscribe(response -> {
						// Only code 0 stores the new orientation and size and saves through the
						// main-thread handler. Any other code shows the server message and leaves
						// isDefault at 1 on the in-memory profile.
						if (response.getCode() == 0) {
							profile.setOrientation(orientation);
							profile.setWidth(width);
							profile.setHeight(height);
							profile.setIsDefault(0);
							updateProfile(profile);
							ToastUtil.showToast(context, context.getString(R.string.upload_successful));
						}else
							ToastUtil.showToast(context, response.getMsg());
					}, throwable -> {
						ToastUtil.showToast(context, context.getString(R.string.upload_failed));
					});
		}catch (Exception e) {
			ToastUtil.showToast(context, context.getString(R.string.upload_failed));
			e.printStackTrace();
		}
	}

	public void bindingGame(Game game, KeyMappingProfile profile) {
		// Posted to the main thread, so this can be called from any thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The previous game id is captured before it is overwritten so the statistics
					// report can include it. The in-memory profile keeps the new id even when
					// updateProfile fails.
					int gameId	= profile.getGameId();
					profile.setGameId(game.getId());
					int ret		= ApplicationContext.getInstance().getKeyMappingProfileManager().updateProfile(profile);
					ToastUtil.showToast(context, context.getString(ret == 0 ? R.string.binding_successful : R.string.binding_failed));
					
					if (ret == 0) {
						ApplicationContext.getInstance().getStatisticsManager().bindGame(profile, gameId);
					}
				}catch (Exception e) {
					ToastUtil.showToast(context, context.getString(R.string.binding_failed));
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Null-safe, unlike removeRepeatReport below, which assumes the setting layout exists.
	 */
	public void removeKeyMapping(KeyMapping keyMapping) {
		if (keySettingLayout == null)
			return;
		keySettingLayout.removeRepeatReport(keyMapping.getCode());
	}
	
	public int getDisplayProfileId() {
		return displayProfileId;
	}
	
	/**
	 * Updates the existing overlay in place. A null profile hides the overlay and resets the id to
	 * -1. Nothing happens if no overlay has been created yet.
	 */
	public void displayProfile(KeyMappingProfile profile) {
		if (keyDisplayLayout == null)
			return;
		if (profile == null && keyDisplayLayout.isShown())
			keyDisplayLayout.show(false);
		keyDisplayLayout.setKeyMappingProfile(profile);
		displayProfileId	= profile == null ? -1 : profile.getId();
	}
	
	/**
	 * Replaces the overlay with a new one on every call. The id changes only for a non-null
	 * profile.
	 */
	public void displayProfileView(KeyMappingProfile profile) {
		if (keyDisplayLayout != null && keyDisplayLayout.isShown())
			keyDisplayLayout.show(false);
		keyDisplayLayout = new KeyDisplayLayout(context);
		keyDisplayLayout.show(true);
		keyDisplayLayout.setKeyMappingProfile(profile);
		
		if (profile != null)
			displayProfileId	= profile.getId();
	}
	
	/**
	 * This and the delegates down to showKeySettingLayout dereference keySettingLayout without a
	 * check, so they may only be called while the key setting window exists.
	 */
	public void	removeRepeatReport(long keyCode) {
		keySettingLayout.removeRepeatReport(keyCode);
	}
	
	public void addMacroTerminationKey() {
		keySettingLayout.addMacroTerminationKey();
	}
	
	public void showMacroSetting(KeyMapping keyMapping) {
		keySettingLayout.showMacroDefinitionSettingLayout(keyMapping);
	}
	
	public void clearAddKeyPromptView() {
		keySettingLayout.clearAddKeyPromptView();
	}
	
	public void showKeySettingLayout(boolean show, KeyMapping keyMapping) {
		keySettingLayout.showKeySettingLayout(show, keyMapping);
	}
	
	public boolean isShowKeySettingLayout() {
		if (keySettingLayout == null)
			return false;
		return keySettingLayout.isShown();
	}
	
	/**
	 * Mirrors showSettingView: the device must accept macro mode before profileId is applied and
	 * the layout is built. It returns -1 and changes nothing otherwise.
	 */
	public int showMacroSettingView(Integer profileId) {
		if (macroSettingLayout != null && macroSettingLayout.isShown())
			return -1;
		
		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		if (keyBoard == null)
			return -1;
		int ret = keyBoard.setKeyBoardToMacroMode();
		if (ret != 0)
			return -1;
		
		if (profileId != null) {
			ApplicationContext.getInstance().getMacroProfileManager().setCurrentProfile(profileId);
		}
		
		MacroProfile macroProfile	= ApplicationContext.getInstance().getMacroProfileManager().getCurrentProfile();
		macroSettingLayout = new MacroSettingLayout(context, this);
		macroSettingLayout.show(true);
		macroSettingLayout.showMacro(macroProfile);
		return 0;
	}
	
	/**
	 * The screen restore and keyboard type reset happen first, so they take effect even when the
	 * later normal-mode command fails and the window stays open.
	 */
	public int hideMacroSettingView() {
		if (macroSettingLayout == null || ! macroSettingLayout.isShown())
			return -1;
		ApplicationContext.getInstance().getKeyBoardService().restoreScreen();
		Device device	= ApplicationContext.getInstance().getDevice();
		// Device type 2 keeps 2; any other type, such as 3, or a null device gives 1.
		int type	= device != null && device.getType() == 2 ? 2 : 1;
		ApplicationContext.getInstance().setKeyBoardType(type);
		// Without an available keyboard the layout is dropped without sending a mode command, and
		// the call counts as success.
		if (! Utils.isKeyBoardAvailable()) {
			macroSettingLayout.show(false);
			macroSettingLayout = null;
			return 0;
		}

		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		if (keyBoard == null)
			return -1;
		int ret = keyBoard.setKeyBoardToNormalMode();
		if (ret != 0)
			return -1;
		macroSettingLayout.show(false);
		macroSettingLayout = null;
		return 0;
	}

	/**
	 * Asks the layout to close its inner setting view first. A nonzero result is returned as is,
	 * and the macro window stays open.
	 */
	public int hideMacroSetting() {
		if (macroSettingLayout == null || ! macroSettingLayout.isShown())
			return -1;

		int ret = macroSettingLayout.hideSettingView();
		if (ret != 0)
			return ret;
		return hideMacroSettingView();
	}
	
	/**
	 * Acts only when neither setting window is shown and the open-profile flag is set. Clearing
	 * the flag at the end makes it run once for each time the flag is set.
	 */
	public void notFullScreen() {
		if (keySettingLayout != null && keySettingLayout.isShown())
			return;
		if (macroSettingLayout != null && macroSettingLayout.isShown())
			return;
		if (! ApplicationContext.getInstance().isOpenProfile())
			return;
		
		ComponentActivity activity	= ActivityManager.getInstance().getActivity();
		// Utils.fullScreen is called ten times in a row on the current activity.
		for (int i = 0; i < 10; i ++)
			Utils.fullScreen(activity);
		ApplicationContext.getInstance().getKeyBoardService().restoreScreen();
		ApplicationContext.getInstance().setOpenProfile(false);
	}
	
	public boolean isShowMacroSetting() {
		return macroSettingLayout != null && macroSettingLayout.isShown();
	}
	
	/**
	 * Recording calls reach the macro window only while it is shown.
	 */
	public void startRecordingMacroReport() {
		if (macroSettingLayout != null && macroSettingLayout.isShown())
			macroSettingLayout.startRecordingMacroReport();
	}
	
	public void endRecordingMacroReport() {
		if (macroSettingLayout != null && macroSettingLayout.isShown())
			macroSettingLayout.endRecordingMacroReport();
	}
	
	public void recordingMacroReport(byte[] data) {
		if (macroSettingLayout == null || ! macroSettingLayout.isShown())
			return;
		macroSettingLayout.recordingMacroReport(data);
	}
	
	public void sendMacro(MacroProfile macroProfile) {
		LoadingView loadingView	= new LoadingView(context);
		loadingView.show(true);
		// The command sequence runs on a new thread, and the loading view is hidden through the
		// main-thread handler after sendMacroProfile returns, whether the sequence finished or
		// stopped early.
		new Thread() {
			public void run() {
				sendMacroProfile(macroProfile);
				handler.post(() -> loadingView.show(false));
			}
		}.start();
	}
	
	/**
	 * The keyboard is not null-checked here. A nonzero result is returned unchanged and leaves
	 * Device untouched; on 0 the battery and charging fields are copied into the shared Device.
	 */
	public int queryElectricQuantity() {
		QueryElectricQuantityCmd cmd	= ApplicationContext.getInstance().getKeyBoard().queryElectricQuantity();
		if (cmd.getResult() != 0)
			return cmd.getResult();
		Device device	= ApplicationContext.getInstance().getDevice();
		device.setShowElectricity(cmd.getShowElectricity());
		device.setCharging(cmd.getCharging());
		device.setChargingShowElectricity(cmd.getChargingShowElectricity());
		device.setElectricity(cmd.getElectricity());
		device.setLowElectricity(cmd.getLowElectricity());
		ApplicationContext.getInstance().setDevice(device);
		return cmd.getResult();
	}
	
	/**
	 * Same pattern as the battery query: the sleep time is stored only when the command result is
	 * 0.
	 */
	public int querySleepTime() {
		QuerySleepTimeCmd cmd	= ApplicationContext.getInstance().getKeyBoard().querySleepTime();
		if (cmd.getResult() != 0)
			return cmd.getResult();
		Device device	= ApplicationContext.getInstance().getDevice();
		device.setSleepTime(cmd.getSleepTime());
		ApplicationContext.getInstance().setDevice(device);
		return cmd.getResult();
	}
	
	/**
	 * Sends in a fixed order: platform pages, burst rates, trigger, child keys, rocker exchange,
	 * key mappings, vibration, rocker linearity, end marker. It stops at the first failure, except
	 * for rocker linearity, whose failure is only logged before the end marker is sent.
	 */
	private void sendMacroProfile(MacroProfile macroProfile) {
		int ret;
		ret = sendMacroPlatform(macroProfile);
		// sendMacroPlatform returns only 0 or -1, so testing for -1 covers every failure.
		if (ret == -1) {
			Log.e("sendMacroPlatform", "Failed");
			return;
		}
			
		ret	= sendMacroBurstRate(macroProfile.getTurbos());
		if (ret != 0) {
			Log.e("setMacroBurstRate", "Failed");
			return;
		}

		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		// A null trigger sends nothing and keeps ret at 0 from the previous step.
		ret 		= macroProfile.getTrigger() != null ? keyBoard.setMacroTrigger(macroProfile.getTrigger()) : ret;
		if (ret != 0) {
			Log.e("setMacroTrigger", "Failed");
			return;
		}

		ret			= sendMacroChildKey(macroProfile.getMacros());
		if (ret != 0) {
			Log.e("sendMacroChildKey", "Failed");
			return;
		}
		
		
		ret			= keyValueExchange(macroProfile.getExchangeRocker());
		if (ret != 0) {
			Log.e("keyValueExchange", "Failed");
			return;
		}
		
		// reciprocal is false, so each mapping is sent in one direction only.
		ret			= sendKeyMapping(macroProfile.getKeyMappings(), false);
		if (ret != 0) {
			Log.e("sendKeyMapping", "Failed");
			return;
		}
		
		ret			= sendVibrationLevel(macroProfile);
		if (ret != 0) {
			Log.e("sendVibrationLevel", "Failed");
			return;
		}

		MacroRocker macroRocker	= macroProfile.getRocker();
		// Linearity is sent only for a rocker that is not 3D; otherwise ret keeps its previous
		// value.
		ret			= macroRocker != null && ! macroRocker.isIs3D() ? keyBoard.setMacroRockerLinear(macroRocker.getLinear()) : ret;
		if (ret != 0) {
			Log.e("setMacroRockerLinear", "Failed");
		}
		
		ret			= keyBoard.setMacroProfileEnd();
		if (ret != 0) {
			Log.e("setMacroProfileEnd", "Failed");
			return;
		}
	}

	/**
	 * Posts the save to the main thread, so it runs after the current call returns and after any
	 * message already queued.
	 */
	private void updateProfile(KeyMappingProfile profile) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ApplicationContext.getInstance().getKeyMappingProfileManager().updateProfile(profile);
			}
		});
	}

	/**
	 * Each button sends the first point of its point list with a 1-based index (i + 1), so a
	 * button with an empty point list throws. An empty button list sends only the trigger mode.
	 */
	private void macroSetting(MacroDefinition macroDefinition) {
		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		if (keyBoard == null)
			return;
		long keyData			= macroDefinition.getKeyData();
		List<Button> buttons	= macroDefinition.getButtons();
		for (int i = 0; i < buttons.size(); i ++) {
			Button button		= buttons.get(i);
			Point point			= (Point)button.getPointList().get(0);
			int x				= point.x;
			int y				= point.y;
			int attribute		= button.getAttribute();
			int range			= button.getRange();
			int sensitivity		= button.getSensitivity();
			int interval		= button.getInterval();
			int during			= button.getDuring();
			
			// For cross-screen attributes, the swipe range and swipe duration take the place of
			// range and sensitivity.
			if (Utils.isCrossScreen(attribute)) {
				range			= button.getSwipeRange();
				sensitivity		= button.getSwipeDuring();
			}
			
			System.out.println(
					"宏子按键 " +
					"name==" + button.getName() + "-" + button.getFlag() + "     " +
					"x==" + x +
					"        y==" + y + "             " +
					"attribute == " + attribute + "             " +
					"sensitivity == " + sensitivity + "      " +
					"range=" + range + "      " +
					"interval=" + interval + "      " +
					"during=" + during
					);
			
			keyBoard.setMacroKey(keyData, x, y, i + 1, interval, during, attribute, range, sensitivity, button.getOpposite());
		}
		
		keyBoard.setMacroKeyTriggerMode(keyData, macroDefinition.getTouchType());
		// A termination key is sent only when endKeyData is nonzero.
		if (macroDefinition.getEndKeyData() != 0)
			keyBoard.setMacroTerminationKey(keyData, macroDefinition.getEndKeyData());
	}

	/**
	 * Rebuilds the embedded macro list from scratch on each call. Type-7 mappings with no
	 * registered definition are skipped without notice.
	 */
	private void saveMacros(KeyMappingProfile profile) {
		profile.removeMacros();
		Collection<KeyMapping> keyMappingList	= profile.getKeyMappings();
		for (KeyMapping keyMapping : keyMappingList) {
			// type 7: macro key
			if (keyMapping.getType() != 7)
				continue;
			MacroDefinition macroDefinition	= ApplicationContext.getInstance().getMacroDefinition(keyMapping.getCode());
			if (macroDefinition == null)
				continue;
			profile.addMacroDefinition(macroDefinition);
		}
	}
	
	private void saveProfile(KeyMappingProfile profile, boolean upload) {
		saveMacros(profile);

		// Duration statistics run only for a non-default profile with a nonzero timestamp. Zeroing
		// the timestamp keeps the same session from being counted twice.
		if (profile.getIsDefault() == 0 && profile.getTimestamp() != 0) {
			statisticsDuration(profile);
			profile.setTimestamp(0);
		}
		
		updateProfile(profile);
		// The upload flag only controls the statistics report. The profile is saved either way.
		// The report may update the profile, so it runs on the main thread after the save.
		if (upload)
			handler.post(() -> ApplicationContext.getInstance().getStatisticsManager().saveConfig(profile));
	}

	private void statisticsDuration(KeyMappingProfile keyMappingProfile) {
	}
	
	/*============== cmd reponse =======================*/
	private void queryMacroInfo() {
		// The battery query runs on the calling thread. The other three run one after another on a
		// new thread, and each result is only logged, so a failure does not stop the later
		// queries.
		int ret;
		ret = queryElectricQuantity();
		Log.e("", "queryElectricQuantity ret = " + ret);
		new Thread() {
			public void run() {
				int ret;
				ret = queryDeviceTypePlatform();
				Log.e("", "queryDeviceTypePlatform ret = " + ret);
				ret = querySleepTime();
				Log.e("", "querySleepTime ret = " + ret);
				ret = queryPhysicalAppearance();
				Log.e("", "queryPhysicalAppearance ret = " + ret);
				// An Event of type 1 is posted after the three background queries, whatever their
				// results.
				Event event	= new Event();
				event.setType(1);
				EventBus.getDefault().post(event);
			}
		}.start();
	}

	/**
	 * On success this replaces the type derived from bid in onKeyBoardEdition and updates the
	 * application's keyboard type to match.
	 */
	private int queryDeviceTypePlatform() {
		QueryDeviceTypePlatformCmd cmd	= ApplicationContext.getInstance().getKeyBoard().queryDeviceTypePlatform();
		if (cmd.getResult() != 0)
			return cmd.getResult();
		Device device	= ApplicationContext.getInstance().getDevice();
		device.setType(cmd.getDeviceType());
		device.setPage(cmd.getPage());
		device.setPlatforms(cmd.getPlatforms());
		ApplicationContext.getInstance().setDevice(device);
		ApplicationContext.getInstance().setKeyBoardType(device.getType());
		return cmd.getResult();
	}
	
	/**
	 * The physical appearance is stored only when the command result is 0.
	 */
	private int queryPhysicalAppearance() {
		QueryPhysicalAppearanceCmd cmd	= ApplicationContext.getInstance().getKeyBoard().queryPhysicalAppearance();
		if (cmd.getResult() != 0)
			return cmd.getResult();
		Device device	= ApplicationContext.getInstance().getDevice();
		device.setPhysicalAppearance(cmd.getPhysicalAppearance());
		ApplicationContext.getInstance().setDevice(device);
		return cmd.getResult();
	}
	
	/**
	 * 发送平台
	 */
	private int sendMacroPlatform(MacroProfile macroProfile) {
		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		Map<Integer, Integer> platformPage	= macroProfile.getPlatformPage();
		for (Map.Entry<Integer, Integer> platform : platformPage.entrySet()) {
			if (keyBoard.setMacroPlatform(platform.getValue(), platform.getKey()) != 0)
				return -1;
		}
		return 0;
	}
	
	/**
	 * Any nonzero device result becomes -1, and the remaining bursts are not sent.
	 */
	private int sendMacroBurstRate(List<MacroBurst> macroBursts) {
		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		for (MacroBurst macroBurst : macroBursts) {
			if (keyBoard.setMacroBurstRate(macroBurst.getValue(), macroBurst.isAuto(), macroBurst.getSpeed()) != 0)
				return -1;
		}
		return 0;
	}
	
	private int sendMacroChildKey(List<MacroKey> macroKeys) {
		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		for (MacroKey macroKey : macroKeys) {
			List<MacroChildKey> macroChildKeys	= macroKey.getChildKeys();
			// The index restarts at 0 for each macro key: two keys with 3 and 2 children send
			// indices 0, 1, 2 and then 0, 1. This differs from the 1-based index used in
			// macroSetting.
			int i	= 0;
			for (MacroChildKey macroChildKey : macroChildKeys) {
				if (keyBoard.setMacroDefinitionSubKeys(macroKey.getValue(), i, macroKey.isCycle(), macroChildKey.getKeepTime(), macroChildKey.getIntervalTime(), macroChildKey.getValue()) != 0)
					return -1;
				i ++;
			}
		}
		return 0;
	}
	
	private int sendKeyMapping(List<MacroKeyMapping> macroKeyMappings, boolean reciprocal) {
		KeyBoard keyBoard	= ApplicationContext.getInstance().getKeyBoard();
		for (MacroKeyMapping macroKeyMapping : macroKeyMappings) {
			// A negative key or value marks an unset pair, which is skipped instead of failing.
			if (macroKeyMapping.getKey() < 0 || macroKeyMapping.getValue() < 0)
				continue;
			if (keyBoard.setMacroKeyMapping(macroKeyMapping.getKey(), macroKeyMapping.getValue()) != 0)
				return -1;
			// With reciprocal set, the reverse mapping is also sent, making the pair a two-way
			// swap.
			if (reciprocal && keyBoard.setMacroKeyMapping(macroKeyMapping.getValue(), macroKeyMapping.getKey()) != 0)
				return -1;
		}
		return 0;
	}
	
	private int sendVibrationLevel(MacroProfile macroProfile) {
		// Any nonzero device result is normalized to -1.
		int ret	= ApplicationContext.getInstance().getKeyBoard().setVibrationLevel(macroProfile.getLeftVibration(), macroProfile.getRightVibration());
		ret 	= ret == 0 ? 0 : -1;
		return ret;
	}
	
	/**
	 * Builds up to three pairs from the exchange flags and sends each in both directions. For
	 * example, rocker plus crossLeft gives 224→240, 240→224, 208→224 and 224→208. A null object or
	 * no flags returns 0 without sending anything.
	 */
	private int keyValueExchange(MacroExchangeRocker macroExchangeRocker) {
		List<MacroKeyMapping> macroKeyMappings	= new ArrayList<MacroKeyMapping>();
		if (macroExchangeRocker != null) {
			if (macroExchangeRocker.isRocker())
				macroKeyMappings.add(new MacroKeyMapping(224, 240));
			if (macroExchangeRocker.isCrossLeft())
				macroKeyMappings.add(new MacroKeyMapping(208, 224));
			if (macroExchangeRocker.isCrossRight())
				macroKeyMappings.add(new MacroKeyMapping(208, 240));
		}
		return macroKeyMappings.size() == 0 ? 0 : sendKeyMapping(macroKeyMappings, true);
	}
	
	private int attribute(int offset) {
		// Gives a one-bit mask for offsets 0 to 6 and 0 otherwise: offset 3 gives 8, and offset 7
		// or -1 gives 0.
		return offset < 0 || offset > 6 ? 0 : 0x01 << offset;
	}
}
