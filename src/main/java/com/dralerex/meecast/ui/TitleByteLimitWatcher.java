/*
 * Text watcher that, on the first non-empty title edit, converts the title byte limit into a
 * character limit and installs it as a filter.
 */
package com.dralerex.meecast.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

class TitleByteLimitWatcher implements TextWatcher {
    final MyDialogFragment fragment;

    TitleByteLimitWatcher(MyDialogFragment fragment) {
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
        if (!this.fragment.titleLimitApplied && editable.length() > 0) {
            String rawText = this.fragment.titleEdit.getText().toString();
            // Turn the byte limit into a character limit based on the first text entered
            int maxLength = (this.fragment.titleMaxLength * rawText.length()) / rawText.getBytes().length;
            this.fragment.titleEdit.setFilters(new InputFilter[]{this.fragment.new MaxLengthInputFilter(maxLength)});
            this.fragment.titleLimitApplied = true;
        }
    }
}
