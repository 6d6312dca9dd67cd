package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.jfoenix.controls.JFXComboBox
import com.jfoenix.controls.JFXRadioButton
import com.st.wb2mx.ui.new_gui.ui.IOCDialog
import com.st.wb2mx.ui.new_gui.ui.IOCDialogContext
import com.st.wb2mx.user_params.model.Issue
import com.st.wb2mx.user_params.model.Issue.IssueSeverity.ERROR
import com.st.wb2mx.user_params.model.SettingsIssues.Type.CUBE_MX
import com.st.wb2mx.user_params.model.SettingsIssues.Type.FW
import com.st.wb2mx.user_params.model.SettingsIssues.Type.TOOLCHAIN
import com.sun.javafx.webkit.Accessor

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.vavr.Lazy
import io.vavr.collection.List
import io.vavr.control.Option

import java.awt.Desktop
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import java.util.function.Consumer
import java.util.function.Supplier
import java.util.regex.Pattern

import javafx.application.Platform
import javafx.collections.ListChangeListener
import javafx.event.ActionEvent
import javafx.scene.Node
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.image.Image
import javafx.scene.text.Text
import javafx.scene.web.WebView
import javafx.stage.Stage
import javafx.stage.WindowEvent

import javax.swing.text.BadLocationException

import org.apache.commons.lang3.text.StrBuilder

import tornadofx.App
import tornadofx.find
import tornadofx.importStylesheet

class IOCDialogFXApp : App(DecoratedViewFX::class, Styles::class), IOCDialog {

    internal val generationLabel = "GENERATE"
    internal val updateLabel = "UPDATE"
    internal val cancelLabel = "CANCEL"
    internal val openFolderLabel = "OPEN FOLDER"
    internal val closeLabel = "CLOSE"

    private val winMinWidth = 800.0
    private val winMinHeight = 575.0

    internal val processState = BehaviorSubject.create<ProcessState>()

    val onGenerate: (Boolean, IOCDialog) -> Unit = IOCDialogFXAppOnGenerateClosure(this)

    internal val view: ViewFX
        get() {
            val decView = find(primaryView, scope) as DecoratedViewFX
            return decView.view
        }

    init {
        app = this

        importStylesheet("/css/jfoenix-components.css")
        importStylesheet("/css/jfoenix-main-demo.css")
        importStylesheet("/css/main.css")
    }

    override fun start(stage: Stage) {
        super.start(stage)
        stage.x = 0.0
        stage.y = 0.0
        stage.minWidth = winMinWidth
        stage.minHeight = winMinHeight
        stage.icons.add(Image("/icons/ST9771_STM32CubeMX_32px.png"))
        stage.setOnCloseRequest(CloseRequestConsumer)

        selectByCombo(Observable.just<List<String>>(getCtx.cubeMxList),
                SelectedMxSupplier,
                Consumer(SelectedMxSetter(getCtx))
                , view.mxCb)
        selectByCombo(Observable.just<List<String>>(getCtx.toolChainList),
                SelectedTcSupplier,
                Consumer(SelectedTcSetter(getCtx))
                , view.toolChainCb)
        val selectedMxObservable = getCtx.`selectedMx$`
                .map(FwListForSelectedMx)
                .distinctUntilChanged()

        selectByCombo(selectedMxObservable, SelectedFwSupplier,
                Consumer(SelectedFwSetter(getCtx)),
                view.fwCb)

        updateIssues()

        // installing handlers

        view.genBtn.isDisable = thereAreErrors().get() ||
                getCtx.targetMcuFamily.compareTo("H7") == 0

        view.genBtn.addEventHandler(ActionEvent.ACTION) {
            val genBtnText = view.genBtn.text
            if (genBtnText == cancelLabel || genBtnText == closeLabel) {
                getCtx.onClose(this)
            } else {
                onGenerate.invoke(false, this)
            }
        }

        view.updBtn.addEventHandler(ActionEvent.ACTION) {
            val btnText = view.updBtn.text
            if (btnText == openFolderLabel) {
                val desktop = Desktop.getDesktop()
                val iocPath = Paths.get(getCtx.iocPath).parent
                desktop.open(iocPath.toFile())
            } else {
                view.genBtn.isDisable = false
                onGenerate.invoke(true, this)
            }
        }

        // drivers list
        val driversList = getCtx.driversList
        for ((i, drv) in driversList.withIndex()) {
            val node = stage.scene.lookup("#drvType$i") as JFXRadioButton?
            node?.addEventHandler(ActionEvent.ACTION, DriverSelectionHandler(drv))
            node?.isSelected = (getCtx.selectedDr.isDefined &&
                    getCtx.selectedDr.get() == drv)
        }

        val runCube = {
            val iocPath = Paths.get(getCtx.iocPath)

            if (iocPath.toFile().exists())
                getCtx.onRunCube(this)
        }

        view.mxBtn.addEventHandler(ActionEvent.ACTION, RunCubeHandler(runCube))

        view.genTFScrollPane.setOnMouseClicked {
            if (it.isAltDown && it.isShiftDown) {
                runCube.invoke()
            } else if (it.isStillSincePress) {
                processState.subscribe(OpenLogOnCompletion).dispose()
            }
        }

        // intercept the window close request
        stage.scene.window.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST) {
            getCtx.onClose(this)
        }

        view.genTextFlow.children.addListener(ListChangeListener<Node> {
            view.genTextFlow.layout()
            view.genTFScrollPane.layout()
            // caret to bottom of scroll pane
            view.genTFScrollPane.vvalue = 1.0
        })

        // install process state observer
        processState.subscribe(ProcessStateObserver(this))

        // Launch process start state
        processState.onNext(ProcessState.PS_INITIAL)

    }

    private fun setupWebview(webView: WebView, html: String) {

        val engine = webView.engine

        engine.userStyleSheetLocation = javaClass.getResource("/css/webView.css").toExternalForm()
        webView.engine.loadContent("<div class='panelInfo'>$html</div>")

        Accessor.getPageFor(webView.engine).setBackgroundColor(0xFFF4F4F4.toInt())
        webView.engine.loadWorker.stateProperty().addListener(IOCDialogFXAppSetupWebviewClosure(webView))

    }

    private fun updateIssues() {
        listOf(CUBE_MX to view.mxCbWv, TOOLCHAIN to view.toolChainCbWv, FW to view.fwCbWv)
                .forEach {
                    val issues = getCtx.getIssues(it.first)
                    if (issues.isEmpty() || issues.none { it.message.isNotEmpty() }) {
                        it.second.isVisible = false
                        it.second.isManaged = false
                    } else {
                        setupWebview(it.second, getCtx.getIssues(it.first).buildHtmlIssuesDesc())
                    }
                }

    }

    private fun List<Issue>.buildHtmlIssuesDesc() = this.foldLeft(StrBuilder(), { sb, i ->
        sb.appendln(i.htmlIssue())
    }).toString()

    private fun Issue.htmlIssue(): String {
        val cls = if (this.severity == ERROR) "error" else "warn"
        val link = this.link.map(IOCDialogFXAppHtmlIssueIssueLinkClosure).getOrElse("")
        return "<div class=\"%s\" >%s%s</div>".format(cls, this.message, link)
    }

    private fun selectByCombo(src: Observable<List<String>>,
                              selectedProvider: Supplier<Option<String>>,
                              selectionConsumer: Consumer<String>,
                              selector: JFXComboBox<String>) {
        val itemListener = IOCDialogFXAppSelectByComboItemListenerClosure(selectionConsumer)
        src.subscribe(IOCDialogFXAppSelectByComboClosure(this, selector, itemListener, selectedProvider))
    }

    /**
     * Selects the first item equal to [label], ignoring case
     */
    internal fun setSelectedValue(comboBox: JFXComboBox<String>, label: String) {
        val count = comboBox.items.size
        for (i in 0 until count) {
            if (label.equals(comboBox.items[i], ignoreCase = true)) {
                comboBox.selectionModel.select(i)
                break
            }
        }
    }

    internal fun thereAreErrors(): Lazy<Boolean> {
        return Lazy.of(IOCDialogFXAppThereAreErrorsClosure)
    }


    companion object {
        var ctx: IOCDialogContext? = null
        val getCtx: IOCDialogContext
            get() = ctx!!

        var app: IOCDialogFXApp? = null
        val getApp: IOCDialogFXApp
            get() = app!!
    }

    override fun show(context: IOCDialogContext?) {
    }

    override fun dispose() {
        Platform.exit()
    }

    /**
     * Ask the user to confirm to exit the code generation process
     */
    override fun askConfirmClose(): Boolean {
        val alert = Alert(Alert.AlertType.CONFIRMATION,
                "Do you confirm you want to abort the code generation?", ButtonType.YES, ButtonType.NO)
        alert.showAndWait()
        return alert.result == ButtonType.YES
    }

    override fun setCompleted() {
        processState.onNext(ProcessState.PS_GEN_COMPLETED)
    }

    private fun lineClass(errorLevel: Int): String {
        return when {
            errorLevel > 0 -> "normal-style"
            errorLevel == 0 -> "warn-style"
            else -> "error-style"
        }
    }

    private fun write(str: String?) {
        write(str, 1)
    }

    private fun write(str: String?, errorLevel: Int) {
        Platform.runLater {
            try {
                val text = Text(str + '\n')
                text.styleClass.add(lineClass(errorLevel))
                view.genTextFlow.children.add(text)
            } catch (e: BadLocationException) {
                // Cannot print the message
            }
        }
    }

    private val genFilePtrn = Pattern.compile("^Generated(( code:)|( ioc:))? (?<file>.*)$")
    private var basePath: Path? = null

    override fun appendMessage(msg: String?, errorLevel: Int) {

        var message = msg

        if (errorLevel > 0) {
            val mGen = genFilePtrn.matcher(message)
            if (mGen.matches()) {
                if (basePath == null) {
                    basePath = Paths.get(mGen.group("file")).parent
                    write("Generating...")
                    write("%s\\".format(basePath!!.toAbsolutePath()))
                }
                val generatedFile = Paths.get(mGen.group("file"))
                message = "  ...${File.separator}${basePath!!.relativize(generatedFile)}"
            }
        }
        write(message, errorLevel)
    }

}
