package com.jaldevex.eobi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The RichEditor page without its title field: getContentAndHtml reports an empty title and the
 * title-focus listener is never called. The nested listener types name RichEditor's under this
 * class, as its callers write them.
 */
public class RichEditorNoTitle extends RichEditor {

    public interface DeleteListener extends RichEditor.DeleteListener {
    }

    public interface OnFocusChangeListener extends RichEditor.OnFocusChangeListener {
    }

    public interface OnOutHandleListener extends RichEditor.OnOutHandleListener {
    }

    public RichEditorNoTitle(Context context) {
        this(context, null);
    }

    public RichEditorNoTitle(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
