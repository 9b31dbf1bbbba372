/*
 * Reacts to edits in the card form's fields, with the kind given at construction choosing the
 * field: 0 is the card number, 1 the name, 2 the CVV, and any other value the expiry date. While
 * text changes, the first three kinds only hide their field's error view when it is shown. The
 * expiry kind reformats the input and updates the host's expiryValid flag and expiryMessage. After
 * a change, only kind 0 does work: it keeps dashes between groups of four digits and passes the
 * number to the host.
 */
package app.payment.ui2;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

public final class CardTextWatcher implements TextWatcher {
    public final int kind;
    public final CardFormFragment formHolder;

    public CardTextWatcher(CardFormFragment host, int kind) {
        this.kind = kind;
        this.formHolder = host;
    }

    /**
     * Formats the expiry text as it is typed; each setText here re-enters this watcher with the
     * new text. For example, typing 5 gives 05/, typing 12 gives 12/, typing 13 trims back to 1,
     * and 00 clears the field.
     */
    private final void onCardTextTyping(CharSequence charSequence, int start, int before, int count) {
        CardFormFragment host = this.formHolder;
        String content = charSequence.toString();
        // before is the count of replaced chars, so 0 means typing, not deleting.
        if (content.length() == 1 && before == 0) {
            //check when first digit we enter is more than 1
            if (!content.contains("/")) {
                //add 0 before month
                if (Integer.parseInt(content) > 1) {
                    content = "0" + content + "/";
                    host.expiryInput.setText(content);
                    host.expiryInput.setSelection(content.length());
                }
            }
        } else if (content.length() == 2 && before == 0) {
            // add '/' after the second digit when the month (01..12) is valid
            if (content.equals("00")) {
                host.expiryInput.setText("");
            } else if (!content.contains("/") && Integer.parseInt(content) >= 1 && Integer.parseInt(content) <= 12) {
                content = content + "/";
                host.expiryInput.setText(content);
                host.expiryInput.setSelection(content.length());
            } else {
                content = content.substring(0, content.length() - 1);
                if (!content.contains("/") && Integer.parseInt(content) > 1 && Integer.parseInt(content) < 12)
                    content = "0" + content + "/";
                host.expiryInput.setText(content);
                host.expiryInput.setSelection(content.length());
            }
        } else if (content.length() == 3 && !content.contains("/")) {
            //add '/' when enter after month
            String replaced = content.substring(0, 2) + "/" + content.substring(2);
            host.expiryInput.setText(replaced);
            host.expiryInput.setSelection(replaced.length());
            host.expiryValid = false;
            host.expiryMessage = "Enter date MM/YYYY";
        } else if (content.length() == 5 && content.contains("/")) {
            // At length 5 or 7 the flag is set to true only when the slash is third and
            // isValidExpiry accepts the text; if that check fails, expiryValid keeps its earlier
            // value.
            if (content.charAt(2) == '/' && CardFormFragment.isValidExpiry(host, content))
                host.expiryValid = true;
        } else if (content.length() == 7 && before == 0 && content.contains("/")) {
            if (content.charAt(2) == '/' && CardFormFragment.isValidExpiry(host, content))
                host.expiryValid = true;
        } else if (content.length() != 7 && content.length() != 5) {
            host.expiryValid = false;
            host.expiryMessage = "Enter date MM/YYYY";
        }
        // Any expiry edit hides a visible expiry error and notifies the host through
        // onErrorHidden.
        if (host.expiryErrorView.getVisibility() == View.VISIBLE) {
            host.expiryErrorView.setVisibility(View.INVISIBLE);
            host.onErrorHidden();
        }
    }

    private final void onNameTextTyping(CharSequence charSequence, int start, int before, int count) {
    }

    private final void onCardTextEdited(Editable s) {
    }

    private final void onExpiryTextTyping(CharSequence charSequence, int start, int before, int count) {
    }

    private final void onExpiryTextEdited(Editable s) {
    }

    private final void onCvvTextTyping(CharSequence charSequence, int start, int before, int count) {
    }

    private final void onCvvTextEdited(Editable s) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.kind) {
            case 0: {
                CardFormFragment host = this.formHolder;
                try {
                    // Formatting is skipped while the stored flag for an open cancel-transaction
                    // fragment is true; when the flag is absent it defaults to false.
                    if (!((SharedPreferences) host.deviceConfig.preferences).getBoolean("pwe_is_cancel_transaction_fragment_is_open", false)) {
                        if (!s.toString().isEmpty() && !s.toString().equals("")) {
                            String number = s.toString();
                            // keeps a '-' between groups of four digits
                            if (s.length() > 0 && s.length() % 5 == 0) {
                                char c = '-';
                                if (c == s.charAt(s.length() - 1))
                                    s.delete(s.length() - 1, s.length());
                            }
                            // A digit landing at a multiple-of-five length gets a dash inserted
                            // before it, so typing 12345 gives 1234-5, as long as the text splits
                            // into at most four dash-separated parts.
                            if (s.length() > 0 && s.length() % 5 == 0) {
                                char c = s.charAt(s.length() - 1);
                                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf('-')).length <= 4)
                                    s.insert(s.length() - 1, String.valueOf('-'));
                            }
                            // Receives the text read on entry; each delete or insert above
                            // re-enters this watcher, so the nested call also reports the edited
                            // text.
                            host.onCardNumberChanged(number);
                            boolean enabled = host.deviceConfig.isValidationEnabled();
                            if (enabled) {
                                host.activity.showAmount();
                            }
                        } else {
                            // An empty number, and any Exception or Error thrown above, loads into
                            // cardLogo using an empty URL and a drawable id.
                            host.utils.loadImage("", host.cardLogo, 2131165358);
                        }
                    }
                } catch (Exception | Error exception) {
                    host.utils.loadImage("", host.cardLogo, 2131165358);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int kind = this.kind;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.kind) {
            case 0: {
                if (this.formHolder.numberErrorView.getVisibility() == View.VISIBLE) {
                    this.formHolder.numberErrorView.setVisibility(View.INVISIBLE);
                    this.formHolder.onErrorHidden();
                }
                break;
            }
            case 1: {
                if (this.formHolder.nameErrorView.getVisibility() == View.VISIBLE) {
                    this.formHolder.nameErrorView.setVisibility(View.INVISIBLE);
                    this.formHolder.onErrorHidden();
                }
                break;
            }
            case 2: {
                if (this.formHolder.cvvErrorView.getVisibility() == View.VISIBLE) {
                    this.formHolder.cvvErrorView.setVisibility(View.INVISIBLE);
                    this.formHolder.onErrorHidden();
                }
                break;
            }
            default: {
                onCardTextTyping(s, start, before, count);
                break;
            }
        }
    }
}
