/*
 * Creates each device command through its no-argument constructor and returns a new instance on
 * every call. Fresh instances matter because a command keeps the response it received: a reused
 * one would already hold a response, and KeyCmdExecutor.doCmd could not detect a timeout. Callers
 * fill the created command through its setters, if it has any, and hand it to KeyCmdExecutor,
 * which picks the write channel from the command id.
 */
package com.talneno.gameplatform.key.cmd;

public class CmdFactory {

    public SetToNormalModeCmd newSetToNormalModeCmd() {
        return new SetToNormalModeCmd();
    }

    public SetSettingModeCmd newSetToSettingModeCmd() {
        return new SetSettingModeCmd();
    }

    public SetToTestModeCmd newSetToTestingModeCmd() {
        return new SetToTestModeCmd();
    }

    public SetToMacroModeCmd newSetToMacroModeCmd() {
        return new SetToMacroModeCmd();
    }

    public SetScreenSizeCmd newSetScreenSizeCmd() {
        return new SetScreenSizeCmd();
    }

    public SetKeyMappingCmd newSetKeyMappingCmd() {
        return new SetKeyMappingCmd();
    }

    /**
     * The EnableOTACmd content is fixed to a single zero byte, so there is nothing to fill in
     * before sending.
     */
    public EnableOTACmd newEnableOTACmd() {
        return new EnableOTACmd();
    }

    public KeyMappingEndCmd newKeyMappingEndCmd() {
        return new KeyMappingEndCmd();
    }

    public QueryDefaultPageCmd newQueryDefaultPageCmd(){
        return new QueryDefaultPageCmd();
    }
    /**
     * Call bluetoothHostStateQuery on the returned command before sending it; otherwise its single
     * content byte goes out as zero.
     */
    public BluetoothHostStateQueryCmd newBluetoothHostStateQueryCmd(){
        return new BluetoothHostStateQueryCmd();
    }
    /**
     * The same pattern as the host-state query applies here: keyBoardEdition sets the one content
     * byte, which otherwise stays zero.
     */
    public KeyBoardEditionCmd newKeyBoardEditionCmd() {
        return new KeyBoardEditionCmd();
    }

    public ResetKeyBoardCmd newResetKeyBoardCmd() {
        return new ResetKeyBoardCmd();
    }

    public SetMacroKeyCmd newSetMacroKeyCmd() {
        return new SetMacroKeyCmd();
    }

    public SetMacroKeyTriggerModeCmd newSetMacroKeyTriggerModeCmd() {
        return new SetMacroKeyTriggerModeCmd();
    }

    public SetMacroTerminationKeyCmd newSetMacroTerminationKeyCmd() {
        return new SetMacroTerminationKeyCmd();
    }

    public QueryDeviceTypePlatformCmd newQueryDeviceTypePlatformCmd() {
        return new QueryDeviceTypePlatformCmd();
    }

    public QueryElectricQuantityCmd newQueryElectricQuantityCmd() {
        return new QueryElectricQuantityCmd();
    }

    public QuerySleepTimeCmd newQuerySleepTimeCmd() {
        return new QuerySleepTimeCmd();
    }

    public SetSleepTimeCmd newSetSleepTimeCmd() {
        return new SetSleepTimeCmd();
    }

    public SetVibrationLevelCmd newSetVibrationLevelCmd() {
        return new SetVibrationLevelCmd();
    }

    public SetMacroProfileEndCmd newSetMacroProfileEndCmd() {
        return new SetMacroProfileEndCmd();
    }

    public TestVibrationForceCmd newTestVibrationForceCmd(){
        return new TestVibrationForceCmd();
    }
    public SetMacroPlatformCmd newSetMacroPlatformCmd(){
        return new SetMacroPlatformCmd();
    }
    public SetMacroBurstRateCmd newSetMacroBurstRateCmd(){
        return new SetMacroBurstRateCmd();
    }
    public QueryMacroTriggerCmd newQueryMacroTriggerCmd(){
        return new QueryMacroTriggerCmd();
    }
    public SetMacroTriggerCmd newSetMacroTriggerCmd(){
        return new SetMacroTriggerCmd();
    }
    public QueryMacroDefinitionDefaultMappingKeyCmd newQueryMacroDefinitionDefaultMappingKeyCmd(){
        return new QueryMacroDefinitionDefaultMappingKeyCmd();
    }
    public SetMacroDefinitionDefaultMappingKeyCmd newSetMacroDefinitionDefaultMappingKeyCmd(){
        return new SetMacroDefinitionDefaultMappingKeyCmd();
    }
    public SetMacroDefinitionSubKeysCmd newSetMacroDefinitionSubKeysCmd(){
        return new SetMacroDefinitionSubKeysCmd();
    }
    public SetMacroKeyMappingCmd newSetMacroKeyMappingCmd(){
        return new SetMacroKeyMappingCmd();
    }
    public SetMacroRockerLinearCmd newSetMacroRockerLinearCmd(){
        return new SetMacroRockerLinearCmd();
    }
    public StartSelfCalibrationCmd newStartSelfCalibrationCmd() {
        return new StartSelfCalibrationCmd();
    }

    /**
     * EndSelfCalibrationCmd has a protected constructor, which this method can reach because it is
     * in the same package. Its empty content yields a three-byte frame.
     */
    public EndSelfCalibrationCmd newEndSelfCalibrationCmd() {
        return new EndSelfCalibrationCmd();
    }

    public QueryPhysicalAppearanceCmd newQueryPhysicalAppearanceCmd() {
        return new QueryPhysicalAppearanceCmd();
    }

    public StartRecordMacroCmd newStartRecordMacroCmd() {
        return new StartRecordMacroCmd();
    }

    public StopRecordMacroCmd newStopRecordMacroCmd() {
        return new StopRecordMacroCmd();
    }

    public QueryLightingEffectCmd newQueryLightingEffectCmd() {
        return new QueryLightingEffectCmd();
    }

    public SetLightingEffectCmd newSetLightingEffectCmd() {
        return new SetLightingEffectCmd();
    }

    /**
     * This command, GetSendBytesNumberCmd and QueryDeviceOTAWhetherCompleteCmd are the ids
     * KeyCmdExecutor sends through otaWrite. It builds their frame with getOTAData, which carries
     * a two-byte id and no sequence number.
     */
    public QueryDeviceOTAWhetherReadyCmd newQueryDeviceOTAWhetherReadyCmd() {
        return new QueryDeviceOTAWhetherReadyCmd();
    }

    /**
     * After a response, the GetSendBytesNumberCmd reports a 16-bit count through getBytesNumber,
     * which returns -1 until then.
     */
    public GetSendBytesNumberCmd newGetSendBytesNumberCmd() {
        return new GetSendBytesNumberCmd();
    }

    /**
     * SetDataSendCmd is the only command whose content goes to otaDataWrite raw, with no length,
     * id or sequence-number header added.
     */
    public SetDataSendCmd newSetDataSendCmd() {
        return new SetDataSendCmd();
    }

    public QueryDeviceOTAWhetherCompleteCmd newQueryDeviceOTAWhetherCompleteCmd() {
        return new QueryDeviceOTAWhetherCompleteCmd();
    }

    public UsbUpgradeModeCmd newUsbUpgradeModeCmd(){
        return new UsbUpgradeModeCmd();
    }
}
