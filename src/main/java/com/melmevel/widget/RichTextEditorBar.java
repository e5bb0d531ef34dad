/*
 * Wires a RichEditor to a formatting toolbar and keeps the toolbar's highlights in step with the
 * formatting at the cursor. The constructor finds the editor and bar inside the given view and
 * attaches click handlers. Bold, italic and underline are applied directly, while image, link and
 * send are handed to the listener. The set of active decorations lives in editorTypes: it is
 * toggled locally on each button press and replaced whenever the editor reports a decoration
 * change, and updateState() repaints the three style buttons from it. The bar is shown while the
 * editor has focus and hidden otherwise.
 */
package com.melmevel.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.news.malaysia.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

public class RichTextEditorBar {
    private Context context;
    private RichEditor editor;
    private View editorBar;
    private ImageView bold, italic, underline, image, bullet, number, link;
    private TextView send;
    /**
     * The decorations treated as active at the cursor. Only BOLD, ITALIC and UNDERLINE affect the
     * button colours.
     */
    private List<RichEditor.Type> editorTypes;
    private RichTextEditorBarListener listener;
    /**
     * Read when the editor's page finishes loading to decide whether to focus it and raise the
     * soft keyboard.
     */
    private boolean showKeyboardImmediate;

    public interface RichTextEditorBarListener {
        void onTextChanged();

        void onInsertImageClicked();

        void onInsertLinkClicked();

        void onSendClicked();
    }

    /**
     * Same as the full constructor with edit mode off, so the link and image buttons stay visible.
     */
    public RichTextEditorBar(final Context mContext,
                             @IdRes int editorId,
                             @IdRes int richtextbarId,
                             View view,
                             boolean showKeybooard,
                             final RichTextEditorBarListener listener) {
        this(mContext, editorId, richtextbarId, view, showKeybooard, listener, false);
    }

    /**
     * The listener must be non-null: text changes and the image, link and send buttons call it
     * without a check.
     */
    public RichTextEditorBar(final Context mContext,
                             @IdRes int editorId,
                             @IdRes int richtextbarId,
                             View view,
                             boolean showKeybooard,
                             final RichTextEditorBarListener listener,
                             boolean isEditMode) {
        context = mContext;
        editor = (RichEditor) view.findViewById(editorId);
        editor.setEditorHeight(200);
        showKeyboardImmediate = showKeybooard;
        this.listener = listener;
        editor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String s) {
                listener.onTextChanged();
            }
        });

        // If the bar id is not in the view, none of the toolbar is wired. The editor still reports
        // text changes, but updateEditorBarDisplay must not be called in that case.
        editorBar = view.findViewById(richtextbarId);

        if (editorBar != null) {
            if (editorTypes == null) {
                editorTypes = new ArrayList<>();
            } else {
                editorTypes.clear();
            }

            // The buttons are looked up from the whole view, so these ids must be unique within
            // it.
            bold = (ImageView) view.findViewById(R.id.ivBold);
            italic = (ImageView) view.findViewById(R.id.ivItalic);
            underline = (ImageView) view.findViewById(R.id.ivUnderline);
            image = (ImageView) view.findViewById(R.id.ivImage);
            bullet = (ImageView) view.findViewById(R.id.ivBullet);
            number = (ImageView) view.findViewById(R.id.ivNumber);
            link = (ImageView) view.findViewById(R.id.ivLink);
            send = (TextView) view.findViewById(R.id.tvSend);

            bold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The style is applied in the editor and the local set toggled at once, so the
                    // button changes colour without waiting for the editor's decoration callback,
                    // which later replaces the set anyway.
                    editor.setBold();
                    if (editorTypes.contains(RichEditor.Type.BOLD)) {
                        editorTypes.remove(RichEditor.Type.BOLD);
                    } else {
                        editorTypes.add(RichEditor.Type.BOLD);
                    }
                    updateState();
                }
            });
            italic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.setItalic();
                    if (editorTypes.contains(RichEditor.Type.ITALIC)) {
                        editorTypes.remove(RichEditor.Type.ITALIC);
                    } else {
                        editorTypes.add(RichEditor.Type.ITALIC);
                    }
                    updateState();
                }
            });
            underline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.setUnderline();
                    if (editorTypes.contains(RichEditor.Type.UNDERLINE)) {
                        editorTypes.remove(RichEditor.Type.UNDERLINE);
                    } else {
                        editorTypes.add(RichEditor.Type.UNDERLINE);
                    }
                    updateState();
                }
            });
            // The bar does not insert anything itself. The listener is expected to gather the data
            // and call insertImage or insertLink.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onInsertImageClicked();
                }
            });
            // Bullets and numbering are not recorded in editorTypes, so these buttons get no
            // pressed highlight.
            bullet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.setBullets();
                }
            });
            number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.setNumbers();
                }
            });
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onInsertLinkClicked();
                }
            });
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSendClicked();
                }
            });

            editor.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
                @Override
                public void onAfterInitialLoad(boolean isReady) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Both conditions are needed: focusing before the editor reports ready would
                    // be lost, and the flag lets callers open the editor without the keyboard.
                    if (isReady && showKeyboardImmediate) {
                        editor.focusEditor();
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            });

            editor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
                @Override
                public void onStateChangeListener(String s, List<RichEditor.Type> types) {
                    // The editor's own report is authoritative, so any local toggles are
                    // overwritten with what actually applies at the cursor.
                    editorTypes = types;
                    updateState();
                }
            });

            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Ties the bar to editor focus: it appears when the user enters the editor and
                    // disappears when focus moves elsewhere.
                    if (hasFocus) {
                        editorBar.setVisibility(View.VISIBLE);
                    } else {
                        editorBar.setVisibility(View.GONE);
                    }
                }
            });

            // In edit mode the image and link buttons are hidden but stay wired, so the other
            // buttons are unaffected.
            if (isEditMode) {
                link.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overrides the focus-driven visibility until the next focus change.
     */
    public void updateEditorBarDisplay(boolean isVisible) {
        if (isVisible) {
            editorBar.setVisibility(View.VISIBLE);
        } else {
            editorBar.setVisibility(View.GONE);
        }
    }

    public void insertLink(String href, String title) {
        editor.insertLink(href, title);
    }

    public void insertImage(String url, String alt) {
        editor.insertImage(url, alt);
    }

    /**
     * Resets all three style buttons to the normal colour first, then highlights each active type.
     * For example, a set of [BOLD, UNDERLINE] leaves bold and underline pressed and italic normal.
     * Without the reset, a style that was turned off would stay highlighted.
     */
    private void updateState() {
        bold.setBackgroundColor(context.getResources().getColor(R.color.spot_primary_toolbar));
        italic.setBackgroundColor(context.getResources().getColor(R.color.spot_primary_toolbar));
        underline.setBackgroundColor(context.getResources().getColor(R.color.spot_primary_toolbar));

        for (RichEditor.Type currType : editorTypes) {
            updateState(currType);
        }
    }

    /**
     * Any other decoration type matches none of the branches and changes nothing.
     */
    private void updateState(RichEditor.Type type) {
        if (type == RichEditor.Type.BOLD) {
            bold.setBackgroundColor(context.getResources().getColor(R.color.spot_primary_toolbar_pressed));
        }
        if (type == RichEditor.Type.ITALIC) {
            italic.setBackgroundColor(context.getResources().getColor(R.color.spot_primary_toolbar_pressed));
        }
        if (type == RichEditor.Type.UNDERLINE) {
            underline.setBackgroundColor(context.getResources().getColor(R.color.spot_primary_toolbar_pressed));
        }
    }

}
