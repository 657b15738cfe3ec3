/*
 * Text watcher that, on the first non-empty URL edit, converts the URL byte limit into a character
 * limit and installs it as a filter.
 */
package com.dralerex.meecast.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

class UrlByteLimitWatcher implements TextWatcher {
    final MyDialogFragment fragment;

    UrlByteLimitWatcher(MyDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!this.fragment.urlLimitApplied && editable.length() > 0) {
            String rawText = this.fragment.urlEdit.getText().toString();
            // Turn the byte limit into a character limit based on the first text entered
            int maxLength = (this.fragment.urlMaxLength * rawText.length()) / rawText.getBytes().length;
            this.fragment.urlEdit.setFilters(new InputFilter[]{this.fragment.new MaxLengthInputFilter(maxLength)});
            this.fragment.urlLimitApplied = true;
        }
    }
}
