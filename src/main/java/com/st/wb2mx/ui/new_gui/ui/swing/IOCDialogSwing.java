/*
 * Runs a modal Swing dialog for project code generation, built from an IOCDialogContext that
 * supplies the selectable lists, current selections and settings issues. show() stores the context
 * and then builds the dialog, so every builder and lazy value that reads ctx must run after it. A
 * Settings tab holds four selector groups that write choices back to the context. When the CubeMx
 * and toolchain issues contain no error, a Generation log tab and a progress/button strip are
 * added as well. The buttons hand control to ctx.onGenerate or ctx.onUpdate, which report back
 * through appendMessage and setCompleted.
 */
package com.st.wb2mx.ui.new_gui.ui.swing;

import com.st.wb2mx.gen.mxEnvInfo.TargetDriver;
import com.st.wb2mx.ui.new_gui.ui.IOCDialog;
import com.st.wb2mx.ui.new_gui.ui.IOCDialogContext;
import com.st.wb2mx.user_params.model.Issue;
import com.st.wb2mx.user_params.model.SettingsIssues;

import io.reactivex.Observable;
import io.vavr.Function3;
import io.vavr.Lazy;
import io.vavr.collection.List;
import io.vavr.control.Option;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang3.text.StrBuilder;

public class IOCDialogSwing implements IOCDialog {

    private static final String BR_LINE = "<br/>";
    private static final String TITLE = "IOC Dialog";
    private final Dimension MIN_DIALOG_SIZE = new Dimension(500, 400);
    private static final int MARGIN = 10;
    private static final String COLOR_ERROR = "#FF0000";
    private static final String COLOR_WARN = "#606060";

    private static final String TITLE_MX_PANEL = "STM32CubeMx";
    private static final String TITLE_TOOLCHAIN = "Target Toolchain";
    private static final String TITLE_DRIVER = "Driver Type";
    private static final String TITLE_FW = "Firmware Package Version";


    private IOCDialogContext ctx;
    private JDialog dialog;
    private JFrame parent;


    private final JTabbedPane tabbedPane;
    private final JProgressBar progressBar;
    /**
     * Holds the progress/button strip only when thereAreErrors() is false. Nothing is evaluated
     * until get(), which build() calls after ctx is assigned, so the same panel instance is later
     * found and hidden by setCompleted.
     */
    private final Lazy<Option<JPanel>> genBar = thereAreErrors().map(x -> !x ? Option.of(buildProgressPanel()) : Option.<JPanel>none());

    /**
     * Created only by buildGenerationPanel, so write, appendMessage and clearMessage need the
     * Generation tab to have been built.
     */
    private JTextPane genTextArea;

    private final HTMLEditorKit htmlEditorKit = new HTMLEditorKit();
    private final MutableAttributeSet normalStyle = new SimpleAttributeSet();
    private final MutableAttributeSet errorStyle = new SimpleAttributeSet();
    private final MutableAttributeSet warnStyle = new SimpleAttributeSet();

    /**
     * The stylesheet styles the HTML issue text under each selector, while the three attribute
     * sets colour the plain lines of the generation log. A failure to switch to the system look
     * and feel is ignored, and the default look stays in place.
     */
    public IOCDialogSwing(JFrame parent) {

        final StyleSheet styleSheet = new StyleSheet();
        styleSheet.addRule( String.format(".panelInfo {font-family: %s; font-size: %dpx}", "monospace", 11) );
        styleSheet.addRule( String.format(".panelInfo a {color: blue}") );
        styleSheet.addRule( String.format(".error {color: %s;}", COLOR_ERROR) );
        styleSheet.addRule( String.format(".warn  {color: %s; font-size: %d%%}", COLOR_WARN, 90) );

        htmlEditorKit.setStyleSheet(styleSheet);

        this.parent = parent;

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        StyleConstants.setForeground(errorStyle, Color.RED);
        StyleConstants.setBold(errorStyle, true);

        StyleConstants.setForeground(warnStyle, new Color(255,165,0));
        StyleConstants.setForeground(normalStyle, Color.BLACK);


        tabbedPane = new JTabbedPane();
        progressBar = new JProgressBar();
    }

    @Override
    public void show(IOCDialogContext context) {
        // ctx has to be set before build(), because the panel builders and the lazy genBar read
        // it.
        ctx = context;
        dialog = build();
        // Applying 640x400 as size, minimum and preferred before pack() makes pack settle on that
        // size, and the minimum overrides the smaller MIN_DIALOG_SIZE set in build().
        final Dimension dim = new Dimension(640, 400);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setPreferredSize(dim);
        dialog.pack();
        dialog.setLocation(30, 30);
        // The dialog is modal, so this call blocks until it is hidden or disposed.
        dialog.setVisible(true);
    }


    private JDialog build() {
        final JDialog dlg = new JDialog(parent, TITLE, true);
        dlg.setAlwaysOnTop(true);
        // The window-close button does nothing by itself. Closing is routed through the listener
        // below to ctx.onClose, which decides what happens.
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dlg.setTitle("Project generation");

        dlg.setLayout(new BorderLayout());

        final JPanel main = new JPanel();
        main.setLayout(new BorderLayout(0, 5));
        main.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN - 2, MARGIN - 2, MARGIN - 2));

        dlg.getContentPane().add(main);

        // Places the progress/button strip at the bottom only when genBar holds a panel, that is,
        // when there are no blocking errors.
        genBar.get().peek(p -> main.add(p, BorderLayout.PAGE_END));

        tabbedPane.addTab("Settings", null, buildSettingsPanel());

        // Skipping this tab leaves only the Settings tab at index 0. buildProgressPanel relies on
        // the Generation tab being index 1, which holds because both are built under the same
        // no-error condition.
        if (!thereAreErrors().get()) {
            tabbedPane.addTab("Generation", null, buildGenerationPanel());
        }



        main.add(tabbedPane, BorderLayout.CENTER);

        dlg.setResizable(true);
        dlg.setMinimumSize(MIN_DIALOG_SIZE);

        Runnable closer = () -> ctx.onClose(this);
        dlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closer.run();
            }
        });

        final URL imageUrl = getClass().getClassLoader().getResource("MicroXplorer16x16.png");
        final Image icon = new ImageIcon(imageUrl).getImage();
        dlg.setIconImage(icon);


        return dlg;
    }


    private final Lazy<Font> monospacedFont = Lazy.of(() -> new Font("Monospaced", Font.PLAIN, 11));

    /**
     * Positive levels are ordinary info, zero is a warning and negative values are errors. For
     * example, level 1 renders black, 0 orange and -1 bold red.
     */
    private AttributeSet lineStyle(int errorLevel) {
        if (errorLevel > 0)
            return normalStyle;
        else if (errorLevel == 0)
            return warnStyle;
        else
            return errorStyle;
    }

    /**
     * Writes with level 1, which is the normal style.
     */
    private void write(String str) {
        write(str, 1);
    }

    private void write(String str, int errorLevel) {

        final Document doc = genTextArea.getDocument();

        try {
            // Appends at the end with a trailing newline, so each call produces exactly one log
            // line.
            doc.insertString(doc.getLength(), str+"\n", lineStyle(errorLevel));
        } catch (BadLocationException ignored) {
        }

        // Moving the caret to the end makes the scroll pane follow the newest line.
        genTextArea.setCaretPosition(genTextArea.getDocument().getLength());
    }

    /**
     * Matches "Generated X", "Generated code: X" and "Generated ioc: X", and captures X as the
     * named group file.
     */
    private static final Pattern gen_file_ptrn = Pattern.compile("^Generated(( code:)|( ioc:))? (?<file>.*)$");

    /**
     * Set by the first matching "Generated" message and never reset, so clearMessage keeps the
     * same base for later messages.
     */
    private Path base_path = null;


    @Override
    public void appendMessage(String message, int errorLevel) {
        if (errorLevel > 0) { // shorten "Generated ..." info messages to paths relative to the first one
            final Matcher m_gen = gen_file_ptrn.matcher(message);
            if (m_gen.matches()) {
                // On the first generated file, its parent directory becomes the base and two
                // header lines are written once. For example, a first file of /p/Src/main.c gives
                // base /p/Src; later, /p/Inc/main.h is shown as "  ..." followed by the separator
                // and ../Inc/main.h.
                if (base_path == null) {
                    base_path = Paths.get(m_gen.group("file")).getParent();
                    write(String.format("Generating..."));
                    write(String.format("%s\\", base_path.toAbsolutePath()));
                }
                final Path generated_file = Paths.get(m_gen.group("file"));
                message = "  ..." + File.separator +  base_path.relativize(generated_file);
            }
        }
        write(message, errorLevel);
    }

    private void _toFront() {
        if (dialog != null) {
            // Briefly making the dialog always-on-top forces it above other windows, and resetting
            // the flag afterwards lets other windows cover it again.
            dialog.setAlwaysOnTop(true);
            dialog.toFront();
            dialog.requestFocus();
            dialog.setAlwaysOnTop(false);
        }
    }


    public void clearMessage() {
        genTextArea.setText("");
    }


    private void sendCloseEvent() {
        // Posting a WINDOW_CLOSING event goes through the same window listener as the close
        // button, so ctx.onClose is still what decides.
        final WindowEvent wev = new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
    }


    private JPanel buildButtonsPanel() {
        final JPanel bp = new JPanel();
        final BoxLayout boxLayout = new BoxLayout(bp, BoxLayout.X_AXIS);
        bp.setLayout(boxLayout);
        bp.setBorder(BorderFactory.createEmptyBorder(MARGIN /2, MARGIN / 2, MARGIN / 2, MARGIN / 2));

        final JPanel progressPanel = buildProgressPanel();
        bp.add(progressPanel, BorderLayout.WEST);

        return bp;
    }

    /**
     * Selects the first item that equals the label, ignoring case. If nothing matches, the current
     * selection is left unchanged.
     */
    private void setSelectedValue(JComboBox<String> comboBox, String label) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (label.equalsIgnoreCase(comboBox.getItemAt(i))) {
                comboBox.setSelectedIndex(i);
                break;
            }
        }
    }

    private Component select_by_combo(Observable<List<String>> src$, Supplier<Option<String>> selectedProvider, Consumer<String> selectionConsumer) {

        final JComboBox<String> selector = new JComboBox<>();
        // Only the SELECTED half of a selection change is forwarded, so each user pick reaches the
        // consumer once rather than also on the DESELECTED event.
        ItemListener itemListener = event -> {
            if(event.getStateChange() == ItemEvent.SELECTED)
                selectionConsumer.accept((String) event.getItem());
        };

        src$.subscribe(src -> {
            // The listener is detached while the items are replaced and the previous choice is
            // restored. Without this, addItem and setSelectedValue would push spurious selections
            // back into the context.
            selector.removeItemListener(itemListener);
            selector.removeAllItems();
            src.forEach(selector::addItem);
            // Restores the context's current choice if it has one. Otherwise the combo keeps
            // whatever item adding made selected.
            selectedProvider.get().peek(tc -> setSelectedValue(selector, tc));
            selector.addItemListener(itemListener);
        });

        return selector;

    }



    private Component select_by_radios(Observable<List<String>> src$, Supplier<Option<String>> selectedProvider, Consumer<String> selectionConsumer) {

        final ButtonGroup bG = new ButtonGroup();
        final JPanel selector = new JPanel();

        selector.setLayout(new BoxLayout(selector, BoxLayout.Y_AXIS));
        selector.setBorder(BorderFactory.createEmptyBorder(0, MARGIN / 2, 0, 0));

        // The action command is set to the radio's label, so the consumer receives the label
        // string.
        ActionListener listener = event -> {
            selectionConsumer.accept(event.getActionCommand());
        };

        src$.subscribe(src -> {
            // Before rebuilding, the listener is removed from the buttons already in the group, so
            // old radios no longer notify the consumer.
            final Enumeration<AbstractButton> es = bG.getElements();
            while (es.hasMoreElements()) es.nextElement().removeActionListener(listener);
            selector.removeAll();
            final Option<String> theSelected = selectedProvider.get();
            src.forEach(str -> {
                // A radio starts selected only when its label equals the context's current choice,
                // ignoring case. With no current choice, none is selected.
                final JRadioButton radio = new JRadioButton(str, theSelected.map(str::equalsIgnoreCase).getOrElse(false));
                radio.setActionCommand(str);
                bG.add(radio);
                selector.add(radio);
                radio.addActionListener(listener);
            });
        });

        return selector;

    }


    private JPanel build_cb_Panel(String title, Component selector, List<Issue> issues) {

        final JTextPane tp = new JTextPane();
        tp.setEditable(false);
        setTextPaneHtml(tp, buildHtmlIssuesDesc(issues));
        tp.setOpaque(false);

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        final TitledBorder groupBox = BorderFactory.createTitledBorder(title);
        // The empty inner border keeps the title text but draws no frame around the group.
        groupBox.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

        panel.setBorder(groupBox);

        panel.add(selector, BorderLayout.PAGE_START);
        panel.add(tp, BorderLayout.CENTER);

        return panel;
    }


    private JPanel buildMxPanel() {
        final Component selector = select_by_combo(Observable.just(ctx.getCubeMxList()), ctx::getSelectedMx, ctx::setSelectedMx);
        return build_cb_Panel(TITLE_MX_PANEL, selector, ctx.getIssues(SettingsIssues.Type.CUBE_MX));
    }


    private JPanel buildToolChainPanel() {
        final Component selector = select_by_combo(Observable.just(ctx.getToolChainList()), ctx::getSelectedTc, ctx::setSelectedTc);
        return build_cb_Panel(TITLE_TOOLCHAIN, selector, ctx.getIssues(SettingsIssues.Type.TOOLCHAIN));
    }


    private JPanel buildDriversPanel() {

        final Function3<Observable<List<String>>, Supplier<Option<String>>, Consumer<String>, Component> builder;
        // Radio buttons are used only for exactly two drivers and only when TargetDriver.use_combo
        // is false. Any other count gets a combo.
        if ((ctx.getDriversList().size() == 2) && !TargetDriver.use_combo.get())
            builder = this::select_by_radios;
        else
            builder = this::select_by_combo;

        final Component selector = builder.apply(Observable.just(ctx.getDriversList()), ctx::getSelectedDr, ctx::setSelectedDr);

        return build_cb_Panel(TITLE_DRIVER, selector, ctx.getIssues(SettingsIssues.Type.DRIVER));
    }

    private JPanel buildFwPanel() {
        // Each emission of the selected CubeMx re-reads the firmware list from the context.
        // distinctUntilChanged skips rebuilding the combo when the new list equals the previous
        // one.
        final Component selector = select_by_combo(ctx.getSelectedMx$().map(mx -> ctx.getFwList()).distinctUntilChanged(), ctx::getSelectedFw, ctx::setSelectedFw);
        return build_cb_Panel(TITLE_FW, selector, ctx.getIssues(SettingsIssues.Type.FW));
    }


    private void setTextPaneHtml(JTextPane tp, String html) {
        tp.setEditorKit(htmlEditorKit);
        tp.setContentType("text/html");
        // Wrapping the content in the panelInfo div applies the monospace font and blue link rules
        // from the constructor's stylesheet.
        tp.setText("<div class=\"panelInfo\">" + html + "</div>");
        tp.addHyperlinkListener(hev -> {
            if (hev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    Desktop desktop = Desktop.getDesktop();
                    // Activated links open in the system browser, and any failure is ignored.
                    desktop.browse(hev.getURL().toURI());
                } catch (Exception e) {
                }
            }
        });
    }

    private static String buildHtmlIssuesDesc(List<Issue> is) {
        // Produces one div per issue, each followed by a line separator. An empty list gives an
        // empty string.
        return is.foldLeft(new StrBuilder(), (sb, i) -> sb.appendln(htmlIssue(i))).toString();
    }

    private static String htmlIssue(Issue i) {
        // Only ERROR severity gets the red error class, and every other severity gets the grey,
        // smaller warn class.
        final String styleClass = i.getSeverity() == Issue.IssueSeverity.ERROR ? "error" : "warn";
        // When the issue has a link, it is appended under the message as an anchor using the
        // link's url and label.
        final String issueLink =
                i.getLink().map(link -> String.format("<br /><a href=\"%s\" target=\"_blank\">%s</a>", link.url, link.label)).getOrElse("");
        return String.format("<div class=\"%s\" >%s%s</div>", styleClass, i.getMessage(), issueLink);
    }


    private JPanel buildSettingsPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN / 2, MARGIN / 2, MARGIN / 2));

        // The four groups are stacked in this fixed order with MARGIN-high spacers between them.
        panel.add(buildMxPanel());
        panel.add(Box.createRigidArea(new Dimension(0, MARGIN)));
        panel.add(buildToolChainPanel());
        panel.add(Box.createRigidArea(new Dimension(0, MARGIN)));
        panel.add(buildDriversPanel());
        panel.add(Box.createRigidArea(new Dimension(0, MARGIN)));
        panel.add(buildFwPanel());

        return panel;
    }


    private JComponent buildGenerationPanel() {

        genTextArea = new JTextPane();
        genTextArea.setEditable(false);
        genTextArea.setAutoscrolls(true);

        genTextArea.setFont(monospacedFont.get());

        final JScrollPane scroll = new JScrollPane(genTextArea);
        final Border emptyBorder = BorderFactory.createEmptyBorder(0, MARGIN / 3, MARGIN / 3, MARGIN / 4);
        scroll.setBorder(emptyBorder);
        scroll.setBackground(Color.WHITE);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setAutoscrolls(true);

        return scroll;
    }


    @Override
    public void setCompleted() {
        // Brings the dialog to the front, fills the bar and then hides the whole strip, so the
        // buttons do not return after generation.
        _toFront();
        progressBar.setIndeterminate(false);
        progressBar.setValue(100);
        genBar.get().peek(p -> p.setVisible(false));
    }



    private JPanel buildProgressPanel() {
        JPanel panel = new JPanel();
        BoxLayout layout = new BoxLayout(panel, BoxLayout.X_AXIS);
        panel.setLayout(layout);

        // Reuses the single progressBar field, so this panel is its only parent.
        progressBar.setBorderPainted(false);
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
        panel.add(progressBar);

        final JPanel btns = new JPanel();

        final BiConsumer<Boolean, IOCDialog> onGenerate = (isUpdateMode, dlg) -> {
            progressBar.setIndeterminate(true);
            progressBar.setVisible(true);

            // Switches to the Generation tab and hides the buttons, so generation cannot be
            // started twice. Control is then handed to the context with this dialog.
            tabbedPane.setSelectedIndex(1);
            btns.setVisible(false);

            if (isUpdateMode)
                ctx.onUpdate(dlg);
            else
                ctx.onGenerate(dlg);
        };

        final BoxLayout btns_layout = new BoxLayout(btns, BoxLayout.X_AXIS);
        btns.setLayout(btns_layout);
        btns.add(Box.createRigidArea(new Dimension(MARGIN, 0)));

        // The Update button exists only when the context enables updating, and it runs the same
        // steps as Generate but calls ctx.onUpdate.
        if (ctx.isUpdateEnabled()) {
            final JButton updateBtn = new JButton("Update");
            updateBtn.addActionListener(e -> onGenerate.accept(true, this));
            updateBtn.setEnabled(ctx.isUpdateEnabled());
            btns.add(updateBtn);
            btns.add(Box.createRigidArea(new Dimension(MARGIN, MARGIN)));
        }

        final JButton genBtn = new JButton("Generate");

        genBtn.addActionListener(e -> onGenerate.accept(false, this));
        btns.add(genBtn);

        panel.add(btns);

        return panel;
    }


    private boolean needsToShowSettings() {
        // True when the context reports any settings issue of any kind.
        return !ctx.getIssues().isEmpty();
    }


    @Override
    public boolean askConfirmClose() {
        // Only the first option (Yes) returns true. No, and closing the prompt (which returns -1),
        // both return false.
        return 0 == JOptionPane.showOptionDialog(dialog,
                "Do you confirm you want to abort the code generation?",
                "Abort confirmation",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, 1);
    }

    private Lazy<Boolean> thereAreErrors() {
        // Re-evaluated for each new Lazy, and only CubeMx and toolchain issues are checked. An
        // error in those blocks generation, while driver or firmware issues never do.
        return Lazy.of(() -> ctx.getIssues().getMxIssues().pushAll(ctx.getIssues().getTcIssues()).filter(Issue::isError).headOption().isDefined());
    }


    @Override
    public void dispose() {
        // dialog is null until show() has run, so calling this before show() does nothing.
        if (dialog != null)
            dialog.dispose();
    }
}
