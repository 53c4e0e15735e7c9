/*
 * WebView that hosts an HTML editing page and drives it with script calls built as strings,
 * queueing those calls in pending until the page has finished loading. Arguments go through
 * JSONObject.quote, so quotes and line breaks in text, urls or html become JavaScript string
 * literals. Bridge receives the page's calls, prepares their values and posts each listener call
 * to the main thread. Listeners are plain fields and may be null, in which case the call is
 * dropped.
 */
package com.jaldevex.eobi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * HTML editor (title plus body) on a WebView. The page is assets/rich_editor.html; the calls below
 * run its script, and the script reports back through the "editorBridge" object.
 */
public class RichEditor extends WebView {

    /** The styles the page reports, named as the editing commands it queries. */
    public enum Type { BOLD, JUSTIFYLEFT, INSERTORDEREDLIST }

    /**
     * Receives the text of a deleted link; onDelete picks the method from that link's href.
     */
    public interface DeleteListener {
        void deleteCompany(String company);

        void deleteInstury(String industry);
    }

    /**
     * Gets the character count of the plain text the page reports with each onContent call.
     */
    public interface OnTextLengthChangeListener {
        void onTextLengthChange(long length);
    }

    /** Focus of the title field. */
    public interface OnFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }

    public interface OnOutHandleListener {
        void onClickHeaderImageListener();

        void getContentAndHtml(String content, String html, String title);

        /** 0: the user typed "$" to link a company. */
        void choose(int type);
    }

    /**
     * text is the raw comma-separated list from the page, and types holds the names parsed from
     * it.
     */
    public interface OnStateChangeListener {
        void onStateChangeListener(String text, List<Type> types);
    }

    /**
     * Loaded with "?notitle" appended when the editor is built without a title.
     */
    private static final String PAGE = "file:///android_asset/rich_editor.html";

    /**
     * Bridge methods run off the main thread; this Handler moves listener calls onto it.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Turns true once, when the page finishes loading; from then on exec runs script at once
     * instead of queueing it.
     */
    private boolean ready;
    /**
     * Script queued before the page is ready, run in call order by onPageFinished.
     */
    private final List<String> pending = new ArrayList<>();
    private DeleteListener mdeleteListener;
    private OnTextLengthChangeListener textLengthChangeListener;
    private OnFocusChangeListener focusChangeListener;
    private OnOutHandleListener outHandleListener;
    private OnStateChangeListener stateChangeListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    /**
     * Only this constructor can turn the title off; both public constructors pass true.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected RichEditor(Context context, AttributeSet attrs, boolean withTitle) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the object already exists when the page's script starts.
        addJavascriptInterface(new Bridge(), "editorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // ready is set before the queue is drained, and pending is cleared afterwards, so
                // a later finish of the page has nothing to replay.
                ready = true;
                for (String js : pending) {
                    evaluateJavascript(js, null);
                }
                pending.clear();
            }
        });
        loadUrl(withTitle ? PAGE : PAGE + "?notitle");
    }

    /** Calls made before the page has loaded wait for it. */
    private void exec(String js) {
        // The callback is null, so any value the script returns is discarded.
        if (ready) {
            evaluateJavascript(js, null);
        } else {
            pending.add(js);
        }
    }

    public void setBold() {
        exec("RE.exec('bold')");
    }

    public void setLeft() {
        exec("RE.exec('justifyLeft')");
    }

    public void setNumbers() {
        exec("RE.exec('insertOrderedList')");
    }

    /**
     * quote wraps the url in double quotes and escapes it, so a url holding quotes cannot break
     * the call.
     */
    public void insertImage(String url) {
        exec("RE.insertImage(" + JSONObject.quote(url) + ")");
    }

    /** Inserts text as a link at the cursor, replacing a "$" typed just before it. */
    public void insertLink(String href, String text) {
        exec("RE.insertLink(" + JSONObject.quote(href) + "," + JSONObject.quote(text) + ")");
    }

    /** Puts title and body html into the editor. */
    public void edOutdata(String title, String html) {
        exec("RE.setData(" + JSONObject.quote(title) + "," + JSONObject.quote(html) + ")");
    }

    /** Has the page report its text, html and title to getContentAndHtml. */
    public void edThishtml() {
        // The answer comes later through Bridge.onContent, not as a return value.
        exec("RE.report()");
    }

    public DeleteListener getMdeleteListener() {
        return mdeleteListener;
    }

    public void setMdeleteListener(DeleteListener mdeleteListener) {
        this.mdeleteListener = mdeleteListener;
    }

    public void setOnTextLengthChangeListener(OnTextLengthChangeListener listener) {
        this.textLengthChangeListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setOnOutHandleListener(OnOutHandleListener listener) {
        this.outHandleListener = listener;
    }

    public void setOnDecorationChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /** Called by the page's script on a background thread; each call is handed to the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void onContent(final String content, final String html, final String title) {
            // Both listeners get the same content in one posted task; the length is content's char
            // count, for example 12 for a 12-character body.
            main.post(() -> {
                if (outHandleListener != null) {
                    outHandleListener.getContentAndHtml(content, html, title);
                }
                if (textLengthChangeListener != null) {
                    textLengthChangeListener.onTextLengthChange(content.length());
                }
            });
        }

        @JavascriptInterface
        public void onState(final String text) {
            final List<Type> types = new ArrayList<>();
            // Parsed on the bridge thread before posting. "BOLD,,JUSTIFYLEFT" gives [BOLD,
            // JUSTIFYLEFT] with the empty name skipped, and an empty string gives an empty list; a
            // name that is not a Type constant makes valueOf throw here.
            for (String name : text.split(",")) {
                if (!name.isEmpty()) {
                    types.add(Type.valueOf(name));
                }
            }
            main.post(() -> {
                if (stateChangeListener != null) {
                    stateChangeListener.onStateChangeListener(text, types);
                }
            });
        }

        @JavascriptInterface
        public void onFocus(final boolean hasFocus) {
            main.post(() -> {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(hasFocus);
                }
            });
        }

        @JavascriptInterface
        public void onChoose(final int type) {
            // type is passed through unchanged; only 0 is described on choose.
            main.post(() -> {
                if (outHandleListener != null) {
                    outHandleListener.choose(type);
                }
            });
        }

        /** A company or industry link was deleted; its href tells which. */
        @JavascriptInterface
        public void onDelete(final String text, final String href) {
            // The listener field is read when the task runs, not when the page called. An href
            // containing "companyId" anywhere, such as one ending in ?companyId=7, goes to
            // deleteCompany; every other href, including an empty one, goes to deleteInstury.
            main.post(() -> {
                if (mdeleteListener == null) {
                    return;
                }
                if (href.contains("companyId")) {
                    mdeleteListener.deleteCompany(text);
                } else {
                    mdeleteListener.deleteInstury(text);
                }
            });
        }
    }
}
