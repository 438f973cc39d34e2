// Stand-in for FormattedEditText (me.dkzwm.widget.fet): groups typed text by app:fet_formatStyle with app:fet_placeholder.
package me.dkzwm.widget.fet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class FormattedEditText extends EditText {
    private String formatStyle = "";
    private String placeholder = " ";

    public FormattedEditText(Context context) {
        this(context, null);
    }

    public FormattedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FormattedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("fet_formatStyle".equals(name)) formatStyle = attrs.getAttributeValue(i);
                if ("fet_placeholder".equals(name)) placeholder = attrs.getAttributeValue(i);
            }
        }
        addTextChangedListener(new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String formatted = format(strip(s.toString()));
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    /** Style digits are group lengths, e.g. "4444" for a card number or "22" for MM/YY. */
    private String format(String real) {
        if (formatStyle.isEmpty()) return real;
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (int g = 0; g < formatStyle.length() && pos < real.length(); g++) {
            if (g > 0) sb.append(placeholder);
            int end = Math.min(real.length(), pos + Character.digit(formatStyle.charAt(g), 10));
            sb.append(real, pos, end);
            pos = end;
        }
        return sb.append(real.substring(pos)).toString();
    }

    private String strip(String text) {
        return placeholder.isEmpty() ? text : text.replace(placeholder, "");
    }

    public String getRealText() {
        return strip(getText().toString());
    }
}
