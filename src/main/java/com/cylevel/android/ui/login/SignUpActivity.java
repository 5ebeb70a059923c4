/*
 * Collects and checks sign-up details, then registers the user through a RegisterTask. Each form
 * field is checked on its own when it loses focus, by calling validateFields with that field's
 * code, and the register button checks them all with code -1 before building a JSON object of
 * extras. The email goes to the task as a separate argument. The task reports back through
 * onRegistered or onRegisterError, and a successful registration ends this screen with RESULT_OK
 * for the activity that started it.
 */
package com.cylevel.android.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.Utils;
import com.cylevel.android.silklegacy.adapters.SilkSpinnerAdapter;
import com.cylevel.android.silklegacy.views.time.SilkDatePicker;
import com.cylevel.android.tasks.RegisterTask;

import org.json.JSONObject;

public class SignUpActivity extends ActionBarActivity implements View.OnClickListener,
        RegisterTask.OnCompleteListener {

    /**
     * Gender choices in spinner order female, male, other; onClick sends the selected position (0,
     * 1 or 2) as the gender value, so reordering these entries changes what is sent.
     */
    public static class GenderAdapter extends SilkSpinnerAdapter {

        public GenderAdapter(final Context context) {
            super(context);

            addAll(new String[]{context.getString(R.string.user_gender_female), context.getString(R.string.user_gender_male), context.getString(R.string.user_gender_other)});
        }
    }

    /**
     * Checks the field picked by the code (1 email, 2 password, 3 password confirmation, 4 first
     * name, 5 last name, -1 all of them), sets or clears each checked field's error, and returns
     * false if any checked field failed; an unknown code checks nothing and returns true.
     */
    final boolean validateFields(final int field) {
        boolean valid = true;

        if (field == -1 || field == 1) {
            // email
            final EditText email = (EditText) findViewById(R.id.register_email_edit);

            final String value = email.getText().toString().trim();

            // The email is trimmed before the pattern match, so surrounding spaces are accepted,
            // and an empty value fails before any pattern check.
            if (value.trim().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                email.setError(getString(R.string.message_email_invalid));
                valid = false;
            } else {
                email.setError(null);
            }
        }

        // passwords
        final EditText password = (EditText) findViewById(R.id.login_password_edit);
        final EditText passwordConfirm = (EditText) findViewById(R.id.register_password_confirm_edit);

        // Both passwords are read whatever the code, since the confirmation check compares against
        // the password even when only field 3 is validated.
        final String passwordValue = password.getText().toString().trim();
        final String passwordConfirmValue = passwordConfirm.getText().toString().trim();

        if (field == -1 || field == 2) {
            if (passwordValue.isEmpty()) {
                password.setError(getString(R.string.error_field_required));
                valid = false;
            } else if (passwordValue.length() < 6) {
                password.setError(getString(R.string.message_password_min_length));
                valid = false;
            } else {
                password.setError(null);
            }
        }

        if (field == -1 || field == 3) {
            if (passwordConfirmValue.isEmpty()) {
                passwordConfirm.setError(getString(R.string.error_field_required));
                valid = false;
            } else if (!passwordConfirmValue.equals(passwordValue)) {
                passwordConfirm.setError(getString(R.string.message_password_mismatch));
                valid = false;
            } else {
                passwordConfirm.setError(null);
            }
        }

        if (field == -1 || field == 4) {
            // firstName
            final EditText firstName = (EditText) findViewById(R.id.register_first_name_edit);

            if (firstName.getText().toString().trim().isEmpty()) {
                firstName.setError(getString(R.string.error_field_required));
                valid = false;
            } else {
                firstName.setError(null);
            }
        }

        if (field == -1 || field == 5) {
            // lastName
            final EditText lastName = (EditText) findViewById(R.id.register_last_name_edit);

            if (lastName.getText().toString().trim().isEmpty()) {
                lastName.setError(getString(R.string.error_field_required));
                valid = false;
            } else {
                lastName.setError(null);
            }
        }

        return valid;
    }

    @Override
    public void onClick(final View v) {
        // Nothing is sent unless every field passes; failing fields show their errors from
        // validateFields.
        if (validateFields(-1)) {
            final JSONObject extras = new JSONObject();

            try {
                extras.put("first_name", ((EditText) findViewById(R.id.register_first_name_edit)).getText().toString().trim());
                extras.put("last_name", ((EditText) findViewById(R.id.register_last_name_edit)).getText().toString().trim());
                // The password is sent trimmed, the same value validateFields checked.
                extras.put("password", ((EditText) findViewById(R.id.login_password_edit)).getText().toString().trim());

                final Spinner gender = (Spinner) findViewById(R.id.register_gender_spinner);

                // A spinner with no selection reports a negative position, and gender is then left
                // out of the extras.
                if (gender.getSelectedItemPosition() >= 0) {
                    extras.put("gender", gender.getSelectedItemPosition());
                }

                final SilkDatePicker birthDate = (SilkDatePicker) findViewById(R.id.register_birthday_edit);

                // Birthday is left out while the picker reports today, so a birthday equal to the
                // current date is never sent; otherwise it is formatted with
                // Utils.getDateFormat().
                if (!birthDate.isToday()) {
                    extras.put("birth_day", Utils.getDateFormat().format(birthDate.getCalendar().getTime()));
                }

                final String zipcode = ((EditText) findViewById(R.id.register_zipcode_edit)).getText().toString().trim();

                // Zip code is optional and is sent only when it is non-empty after trimming.
                if (!zipcode.isEmpty()) {
                    extras.put("zip_code", zipcode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The email goes as its own argument rather than inside the extras.
            new RegisterTask(this, ((EditText) findViewById(R.id.register_email_edit)).getText().toString().trim(), extras, this).execute();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Spinner gender = (Spinner) findViewById(R.id.register_gender_spinner);
        gender.setAdapter(new GenderAdapter(this));

        // email
        final EditText email = (EditText) findViewById(R.id.register_email_edit);
        // The editor action moves focus on through the chain email, password, confirmation, first
        // name, last name, zip code; returning true consumes the action.
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent e) {
                findViewById(R.id.login_password_edit).requestFocus();
                return true;
            }
        });
        // Losing focus validates only the email, so its error appears as the user leaves the field
        // rather than only on submit.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateFields(1);
                }
            }
        });
        // Starts with the cursor in the email field.
        email.requestFocus();

        // password
        final EditText password = (EditText) findViewById(R.id.login_password_edit);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent e) {
                findViewById(R.id.register_password_confirm_edit).requestFocus();
                return true;
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateFields(2);
                }
            }
        });

        // confirm password
        final EditText passwordConfirm = (EditText) findViewById(R.id.register_password_confirm_edit);
        passwordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent e) {
                findViewById(R.id.register_first_name_edit).requestFocus();
                return true;
            }
        });
        passwordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateFields(3);
                }
            }
        });

        // firstName
        final EditText firstName = (EditText) findViewById(R.id.register_first_name_edit);
        firstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent e) {
                findViewById(R.id.register_last_name_edit).requestFocus();
                return true;
            }
        });
        firstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateFields(4);
                }
            }
        });


        // lastName
        final EditText lastName = (EditText) findViewById(R.id.register_last_name_edit);
        lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent e) {
                findViewById(R.id.register_zipcode_edit).requestFocus();
                return true;
            }
        });
        lastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateFields(5);
                }
            }
        });

        // zipcode
        final EditText zipCode = (EditText) findViewById(R.id.register_zipcode_edit);
        // The last field in the chain closes the keyboard instead of moving focus.
        zipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent e) {
                Utils.closeKeyboard(getApplicationContext(), zipCode);
                return true;
            }
        });
        zipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Closes the keyboard as soon as the zip code reaches exactly 5 characters; longer
                // input is not blocked here.
                if (zipCode.getText().toString().length() == 5) {
                    Utils.closeKeyboard(getApplicationContext(), zipCode);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final Button register = (Button) findViewById(R.id.register_button);
        register.setOnClickListener(this);
        register.setPressed(true);
        register.setPressed(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes this screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Turns off the transition animation whenever this screen is paused, including when it
        // finishes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRegisterError(final String message) {
        // Shows the task's error with the same helper the sign-in screen uses.
        SignInActivity.showError(this, message);
    }

    @Override
    public void onRegistered(final boolean success) {
        // On failure nothing happens and the form stays open.
        if (success) {
            setResult(RESULT_OK);

            finish();
        }
    }
}
