/*
 * Holds a configuration dialog's selections, seeded from the given settings, and hands them back
 * as a new ISettings to the generate, update or run listener. The firmware choice is stored as a
 * version key and shown as a label through fw_map, which getFwList rebuilds from the recommended
 * and installed versions for the selected mx. Because of this, getFwList must run before firmware
 * labels are read or set. Each defined mx choice is also pushed to an observable.
 */
package com.st.wb2mx.ui.new_gui.ui;

import com.st.wb2mx.user_params.model.IItemLists;
import com.st.wb2mx.user_params.model.ISTM32_Fw_Info;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.Issue;
import com.st.wb2mx.user_params.model.SettingsIssues;
import com.st.wb2mx.user_params.model.impl.Settings;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.vavr.Tuple;
import io.vavr.collection.HashMap;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.util.function.Consumer;

public class IOCDialogContext {

    private final IItemLists itemLists;

    private final SettingsIssues issues;

    private final String target_mcu_family;

    private final boolean iocExists;

    private final String iocPath;

    private final Consumer<ISettings> onGenerateListener;

    private final Consumer<ISettings> onUpdateListener;

    private final Consumer<IOCDialog> onCloseListener;

    private final Consumer<ISettings> onRunCubeListener;

    /**
     * Being a BehaviorSubject, it replays the latest mx to subscribers that arrive after it was
     * set.
     */
    private final BehaviorSubject<String> mx$ = BehaviorSubject.create();

    private Option<String> selectedMx;

    private Option<String> selectedTc;

    private Option<String> selectedDr;

    /**
     * Holds a version key of fw_map (or "Latest"), not the display label.
     */
    private Option<String> selectedFw;

    public IOCDialogContext(
            IItemLists itemLists,
            ISettings setts,
            SettingsIssues issues,
            String target_mcu_family,
            boolean iocExists,
            String iocPath,
            Consumer<ISettings> onGenerate,
            Consumer<ISettings> onUpdate,
            Consumer<IOCDialog> onClose,
            Consumer<ISettings> onRunCube) {
        this.itemLists = itemLists;
        this.issues = issues;

        this.target_mcu_family = target_mcu_family;
        this.iocExists = iocExists;
        this.iocPath = iocPath;

        this.selectedMx = setts.getSelectedMx();
        this.selectedTc = setts.getSelectedTc();
        this.selectedDr = setts.getSelectedDr();
        this.selectedFw = setts.getSelectedFw();

        this.onGenerateListener = onGenerate;
        this.onUpdateListener = onUpdate;
        this.onCloseListener = onClose;
        this.onRunCubeListener = onRunCube;
        // An empty selection emits nothing, so the subject has no value until an mx is chosen.
        selectedMx.peek(mx$::onNext);
    }

    public List<String> getCubeMxList() {
        return itemLists.getMxSuitables();
    }

    public List<String> getToolChainList() {
        return itemLists.getTcSupported();
    }

    public List<String> getDriversList() {
        return itemLists.getDrSupported();
    }

    /**
     * Rebuilding the map can also reset selectedFw, so the result depends on the current mx
     * selection.
     */
    public List<String> getFwList() {
        fw_map = generateFwMap();
        // Recommended entry first, "Latest" last, the rest alphabetically
        return fw_map.values().toList().sorted(
                (o1, o2) -> {
                    // Recommended labels contain "Recommended" and sort first, while "Latest"
                    // sorts last. For example, [V1.4.0, Latest, V1.5.0 (Recommended)] becomes
                    // [V1.5.0 (Recommended), V1.4.0, Latest].
                    if (o1.contains("Recommended")) return -1;
                    if (o2.contains("Recommended")) return 1;
                    if (o1.equalsIgnoreCase("Latest")) return 1;
                    if (o2.equalsIgnoreCase("Latest")) return -1;
                    return o1.compareTo(o2);
                }
        );
    }

    /**
     * Maps each firmware version to its display label. It stays empty until getFwList runs, so
     * lookups by label find nothing before then.
     */
    private Map<String, String> fw_map = HashMap.empty();

    public Map<String, String> getFwMap() {
        return fw_map;
    }

    private Map<String, String> generateFwMap() {
        ISTM32_Fw_Info fw_info = itemLists.getFW_Info();
        Map<String, String> mxs = fw_info.getRepoUsed_by_mx();
        // Empty when no mx is selected, the mx has no repository, or the repository has no
        // installed firmware.
        List<String> installed_fws = selectedMx
                .flatMap(mx -> mxs.get(mx))
                .flatMap(repo -> fw_info.getFwInstalled_in_repo().get(repo))
                .getOrElse(List::of);
        Option<String> recommended = fw_info.getRecommendedFw();
        // The set drops a recommended version that is also installed. Recommended "1.5.0" with
        // installed [1.4.0, 1.5.0] gives {1.5.0 → "STM32 FW V1.5.0 (Recommended)", 1.4.0 → "STM32
        // FW V1.4.0", Latest → "Latest"}. If 1.5.0 is not installed, its label ends in
        // "(Recommended, not installed)".
        Map<String, String> fws = recommended.toSet().addAll(installed_fws)
                .toList().toMap(x -> Tuple.of(x, x))
                .mapValues(
                        str -> recommended.filter(rec -> rec.equalsIgnoreCase(str)).map(rec -> fw_str(rec).concat(
                                installed_fws.contains(rec) ? " (Recommended)" : " (Recommended, not installed)"
                        )).getOrElse(fw_str(str))
                )
                .put(Tuple.of("Latest", "Latest"));
        // Keeps the previous choice only if it is still a key. Otherwise it falls back to the
        // recommended version, then to the map's first key, which exists because "Latest" is
        // always present.
        selectedFw = selectedFw.filter(fws.keySet()::contains).orElse(() -> recommended).orElse(() -> fws.keySet().headOption());
        return fws;
    }

    private static String fw_str(String v) {
        return String.format("STM32 FW V%s", v);
    }

    public Option<String> getSelectedMx() {
        return selectedMx;
    }

    public void setSelectedMx(Option<String> value) {
        selectedMx = value;
        // Clearing the selection updates the field but emits nothing, so subscribers keep the last
        // mx.
        selectedMx.peek(mx$::onNext);
    }

    public void setSelectedMx(String value) {
        setSelectedMx(Option.of(value));
    }

    public Observable<String> getSelectedMx$() {
        return mx$;
    }

    public Option<String> getSelectedTc() {
        return selectedTc;
    }

    public void setSelectedTc(Option<String> value) {
        selectedTc = value;
    }

    public void setSelectedTc(String value) {
        setSelectedTc(Option.of(value));
    }

    public Option<String> getSelectedDr() {
        return selectedDr;
    }

    public void setSelectedDr(Option<String> value) {
        selectedDr = value;
    }

    public void setSelectedDr(String value) {
        setSelectedDr(Option.of(value));
    }

    public Option<String> getSelectedFw() {
        // Translates the stored key into its display label, or gives none if fw_map lacks the key.
        return selectedFw.flatMap(getFwMap()::get);
    }

    public void setSelectedFw(Option<String> value) {
        // An empty value leaves the current selection unchanged.
        value.peek(str -> setSelectedFw(str));
    }

    public void setSelectedFw(String value) {
        // Finds the key whose label matches, ignoring case. An unknown label clears the selection.
        selectedFw = getFwMap().filterValues(v -> v.equalsIgnoreCase(value))
                .keySet().headOption();
    }

    public SettingsIssues getIssues() {
        return issues;
    }

    public List<Issue> getIssues(SettingsIssues.Type type) {
        return issues.getIssues(type);
    }

    public String getTargetMcuFamily() {
        return target_mcu_family;
    }

    public boolean isUpdateEnabled() {
        return iocExists;
    }

    public String getIocPath() {
        return iocPath;
    }

    public void onGenerate(IOCDialog dlg) {
        onGenerateListener.accept(actualSettings());
    }

    public void onUpdate(IOCDialog dlg) {
        onUpdateListener.accept(actualSettings());
    }

    public void onClose(IOCDialog dlg) {
        onCloseListener.accept(dlg);
    }

    public void onRunCube(IOCDialog dlg) {
        onRunCubeListener.accept(actualSettings());
    }

    private ISettings actualSettings() {
        // Built fresh from the current selections on each call, with the firmware passed as a
        // version key rather than a label.
        return new Settings(selectedMx, selectedTc, selectedDr, selectedFw);
    }


}
