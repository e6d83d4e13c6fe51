/*
 * Hosts one form screen that runs in one of three modes picked from the fragment arguments: new
 * account registration, editing the stored profile, or changing the password. onCreateView
 * inflates and binds the views and shows the sections for the chosen mode; in profile mode it also
 * fills the fields from the profile in the local database. Each submit button runs validateFields,
 * which checks only the fields its mode shows. It then builds a parameter map and sends it through
 * apiService.customer on an io thread, handling the reply on the main thread behind a progress
 * dialog. registerCalendar is shared state: the date picker, the profile load and date validation
 * write it, and the birthdate sent to the server is read from it. A profile update finishes only
 * when a CustomerUpdated event reaches onProfileSaved over the event bus, which is registered only
 * while the fragment is resumed.
 */
package com.ixvorix.chelsea.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.CustomerUpdated;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;
import com.ixvorix.chelsea.rest.RestDataCRMCustomerDetailAsync;
import com.ixvorix.chelsea.rest.bean.RxJavaErrorBean;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Response;

/**
 * Used as a Navigation destination; when opened from the profile screen the host activity must
 * implement ToolbarTitleListener, because onCreateView casts getActivity() to it.
 */
public class RegisterAccountFragment extends Fragment {

    private static final String TAG = RegisterAccountFragment.class.getSimpleName();

    /**
     * Holds the chosen birth date. It starts at the current moment and is overwritten by the
     * stored profile birthdate, by the date picker and by each successful isValidDate call. Both
     * register and updateAccount format it as yyyy-MM-dd for the birthdate parameter instead of
     * reading the text field.
     */
    Calendar registerCalendar = Calendar.getInstance();

    @BindView(R.id.slRegisterAccount)
    ScrollView slRegister;
    @BindView(R.id.activityTitle)
    TextView activityTitle;
    @BindView(R.id.ivCalendar)
    ImageView ivCalendar;
    @BindView(R.id.emailContainer)
    LinearLayout emailContainer;
    @BindView(R.id.personalDetailsContainer)
    LinearLayout personalDetailsContainer;
    @BindView(R.id.emailWrapper)
    TextInputLayout emailWrapper;
    @BindView(R.id.confEmailWrapper)
    TextInputLayout confEmailWrapper;
    @BindView(R.id.firstNameWrapper)
    TextInputLayout firstNameWrapper;
    @BindView(R.id.middleNameWrapper)
    TextInputLayout middleNameWrapper;
    @BindView(R.id.lastNameWrapper)
    TextInputLayout lastNameWrapper;
    @BindView(R.id.initialsWrapper)
    TextInputLayout initialsWrapper;
    @BindView(R.id.phonePrefixWrapper)
    TextInputLayout phonePrefixWrapper;
    @BindView(R.id.phoneWrapper)
    TextInputLayout phoneWrapper;
    @BindView(R.id.dobWrapper)
    TextInputLayout dobWrapper;
    @BindView(R.id.addressWrapper)
    TextInputLayout addressWrapper;
    @BindView(R.id.cityWrapper)
    TextInputLayout cityWrapper;
    @BindView(R.id.postcodeWrapper)
    TextInputLayout postcodeWrapper;
    @BindView(R.id.passContainer)
    LinearLayout passContainer;
    @BindView(R.id.passWrapper)
    TextInputLayout passWrapper;
    @BindView(R.id.confPassWrapper)
    TextInputLayout confPassWrapper;
    @BindView(R.id.currentPassWrapper)
    TextInputLayout currentPassWrapper;
    @BindView(R.id.etEmail)
    TextInputEditText etEmail;
    @BindView(R.id.etConfEmail)
    TextInputEditText etConfEmail;
    @BindView(R.id.etFirstName)
    TextInputEditText etFirstName;
    @BindView(R.id.etMiddleName)
    TextInputEditText etMiddleName;
    @BindView(R.id.etLastName)
    TextInputEditText etLastName;
    @BindView(R.id.etInitials)
    TextInputEditText etInitials;
    @BindView(R.id.rgGender)
    RadioGroup rgGender;
    @BindView(R.id.rbMale)
    RadioButton rbMale;
    @BindView(R.id.rbFemale)
    RadioButton rbFemale;
    @BindView(R.id.etPhonePrefix)
    TextInputEditText etPhonePrefix;
    @BindView(R.id.etPhone)
    TextInputEditText etPhone;
    @BindView(R.id.etDoB)
    TextInputEditText etDoB;
    @BindView(R.id.etAddress)
    TextInputEditText etAddress;
    @BindView(R.id.etCity)
    TextInputEditText etCity;
    @BindView(R.id.etPostcode)
    TextInputEditText etPostcode;
    @BindView(R.id.spCountry)
    Spinner spCountry;
    @BindView(R.id.etPass)
    TextInputEditText etPass;
    @BindView(R.id.etConfPass)
    TextInputEditText etConfPass;
    @BindView(R.id.etCurrentPass)
    TextInputEditText etCurrentPass;
    @BindView(R.id.btnRegister)
    MaterialButton btnRegister;
    @BindView(R.id.btnUpdate)
    MaterialButton btnUpdate;
    @BindView(R.id.btnChangePass)
    MaterialButton btnChangePass;
    @BindView(R.id.btnCancel)
    MaterialButton btnCancel;

    /**
     * Values of USER_UPDATE_KEY that select profile editing or password change; arguments that do
     * not come from ProfileFragment leave the screen in registration mode.
     */
    public static final String USER_INFO_UPDATE = "user_info_update";
    public static final String USER_PASS_UPDATE = "user_pass_update";

    /**
     * Argument keys; the USER_UPDATE_KEY value is read only when PREVIOUS_SCREEN_KEY holds the
     * text ProfileFragment.
     */
    public static final String PREVIOUS_SCREEN_KEY = "previuous_screen";
    public static final String USER_UPDATE_KEY = "user_update";

    private View rootView;
    private Unbinder unbinder;
    /**
     * Mode flags set once in onCreateView; at most one becomes true, and both false means
     * registration. validateFields reads them to decide which sections to check.
     */
    private boolean updateInfo = false;
    private boolean updatePass = false;
    /**
     * Ids of the profile's stored address and phone, copied in profile-edit mode and sent back by
     * updateAccount as address_id and phone_id; they become null when there is no local profile.
     */
    private String addressId = "";
    private String phoneId = "";
    /**
     * Created per view in onCreateView and disposed in onDestroyView, which cancels requests still
     * running so their callbacks do not reach views that are already unbound.
     */
    private CompositeDisposable disposable;
    /**
     * The progress dialog of the latest request; showDialog replaces this reference and
     * dismissDialog closes it.
     */
    private ProgressDialog dialog = null;
    private ApiService apiService;

    public RegisterAccountFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API client is built once per fragment instance, so it outlives a recreated view,
        // unlike the bound views and the disposable.
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_register_account, container, false);
        // ButterKnife fills every @BindView field here; those fields cannot be used before this
        // call or after unbind in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        disposable = new CompositeDisposable();

        // The country list comes from a string array resource, and profile editing selects the
        // stored country by its position in this same adapter, so the stored text must equal an
        // array entry to be found.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.countries_array, android.R.layout.simple_spinner_dropdown_item);
        spCountry.setAdapter(adapter);
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the view showing the current selection and is null until the spinner
                // has laid it out, hence the check; its text is recoloured white on each
                // selection.
                if (parent.getChildAt(0) != null) ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // The screen stays in registration mode unless the arguments name ProfileFragment as the
        // previous screen; in that case the USER_UPDATE_KEY value chooses between the two update
        // modes.
        Bundle bundleReceived = getArguments();
        if (bundleReceived != null && bundleReceived.containsKey(PREVIOUS_SCREEN_KEY) &&
                bundleReceived.getString(PREVIOUS_SCREEN_KEY).equals("ProfileFragment")) {

            if (bundleReceived.getString(USER_UPDATE_KEY).equals(USER_INFO_UPDATE)) {
                ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.update_account));
                // Profile editing shows only the personal details section and the update button.
                activityTitle.setVisibility(View.GONE);
                emailContainer.setVisibility(View.GONE);
                personalDetailsContainer.setVisibility(View.VISIBLE);
                passContainer.setVisibility(View.GONE);
                btnRegister.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.VISIBLE);
                btnChangePass.setVisibility(View.GONE);

                // Fields are prefilled from the profile stored in the local database; with no
                // stored profile they stay empty.
                IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(getActivity());
                ProfileBean profile = dbHelper.getProfile(dbHelper.getReadableDatabase());

                if (profile != null) {
                    etFirstName.setText(profile.getName());
                    etMiddleName.setText(profile.getMiddleName());
                    etLastName.setText(profile.getLastName());
                    etInitials.setText(profile.getInitials());
                    etPhonePrefix.setText(profile.getPhonePrefix());
                    etPhone.setText(profile.getPhoneFormatted());
                    etDoB.setText(profile.getBirthdate());
                    etAddress.setText(profile.getLine1());
                    etCity.setText(profile.getCity());
                    etPostcode.setText(profile.getZip());
                    spCountry.setSelection(adapter.getPosition(profile.getCountry()));

                    if ("M".equalsIgnoreCase(profile.getGender())) {
                        rgGender.check(R.id.rbMale);
                    } else if ("F".equalsIgnoreCase(profile.getGender())) {
                        rgGender.check(R.id.rbFemale);
                    }

                    // The stored birthdate is read by position as yyyy-MM-dd: characters 0 to 3
                    // give the year, 5 to 6 the month and 8 to 9 the day. A month of 04 is stored
                    // as Calendar month 3 because Calendar months count from zero.
                    if (profile.getBirthdate() != null && !"".equals(profile.getBirthdate())) {
                        try {
                            int year = Integer.parseInt(profile.getBirthdate().substring(0, 4));
                            registerCalendar.set(Calendar.YEAR, year);
                            int month = Integer.parseInt(profile.getBirthdate().substring(5, 7));
                            registerCalendar.set(Calendar.MONTH, month - 1);
                            int day = Integer.parseInt(profile.getBirthdate().substring(8, 10));
                            registerCalendar.set(Calendar.DAY_OF_MONTH, day);
                        } catch (Exception e) {
                            // Any failure while cutting or parsing the text, such as a shorter
                            // string or non-digits, resets the calendar to the current moment, so
                            // formatDate then shows today.
                            registerCalendar = Calendar.getInstance();
                        }
                        // Replaces the raw stored text set above with the dd-MM-yyyy form that
                        // validateFields expects.
                        formatDate();
                    }
                }

                // Both ids fall back to null, not to their initial empty strings, when there is no
                // profile.
                addressId = (profile!=null) ? profile.getAddressId() : null;
                phoneId = (profile!=null) ? profile.getPhoneId() : null;

                updateInfo = true;

            } else if (bundleReceived.getString(USER_UPDATE_KEY).equals(USER_PASS_UPDATE)) {
                ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.change_password));
                // Password mode shows only the password section with the current-password field
                // and relabels the password field as the new password.
                activityTitle.setVisibility(View.GONE);
                emailContainer.setVisibility(View.GONE);
                personalDetailsContainer.setVisibility(View.GONE);
                passContainer.setVisibility(View.VISIBLE);
                btnRegister.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.GONE);
                currentPassWrapper.setVisibility(View.VISIBLE);
                btnChangePass.setVisibility(View.VISIBLE);
                passWrapper.setHint(getString(R.string.new_password));

                updatePass = true;
            }
        }

        // Inserts dashes while a dd-MM-yyyy date is typed: a dash is appended only when the text
        // grew and has just reached 2 or 5 characters. Typing 1 then 2 gives 12, which becomes
        // 12-; typing 0 and 3 then gives 12-03-. The appended dash re-enters the watcher with a
        // length of 3 or 6, so nothing more is added. Because a deletion shrinks the text,
        // backspacing over a dash does not add it back.
        etDoB.addTextChangedListener(new TextWatcher() {

            // Text length before each change, compared after the change to tell typing from
            // deleting.
            int prev = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prev = etDoB.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (prev < length) {
                    if (length == 2 || length == 5) {
                        s.append("-");
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Otto delivers CustomerUpdated events to onProfileSaved only while this object is
        // registered, which is between onResume and onPause.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding and disposing together keep pending request callbacks from touching views
        // after they are released; any exception here is only logged.
        try {
            unbinder.unbind();
            disposable.dispose();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }
    }

    @OnClick(R.id.ivCalendar)
    public void dateOfBirth() {
        // The picker reports months counting from zero like Calendar, so no shift is needed here,
        // unlike the profile parse in onCreateView.
        DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
            registerCalendar.set(Calendar.YEAR, year);
            registerCalendar.set(Calendar.MONTH, month);
            registerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            formatDate();
        };
        // The picker opens at registerCalendar, which holds the loaded or last validly typed date,
        // and otherwise the current moment.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), listener,
                registerCalendar.get(Calendar.YEAR), registerCalendar.get(Calendar.MONTH),
                registerCalendar.get(Calendar.DAY_OF_MONTH));
        // Relies on the picker having at least one touchable view, since get(0) on an empty list
        // throws.
        datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
        datePickerDialog.show();
    }

    @OnClick(R.id.btnRegister)
    public void register() {
        // Validation must run before the map is built, because isValidDate inside validateFields
        // stores the typed birth date into registerCalendar, which the birthdate entry below
        // formats.
        if(validateFields()) {

            HashMap<String, Object> map = new HashMap<>();
            // The a entry names the server action; register, updateAccount and changePassword all
            // post to the same customer endpoint and differ only by this value and their fields.
            map.put("a", "crm_register");
            map.put("source", "CRM");
            map.put("app_id", StadiaSettings.APP_ID);
            // A missing device_id preference is sent as an empty string.
            map.put("device_id",
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("device_id", ""));

            map.put("email", etEmail.getText().toString());
            map.put("confirm_email", etConfEmail.getText().toString());
            map.put("first_name", etFirstName.getText().toString());
            map.put("middle_name", etMiddleName.getText().toString());
            map.put("last_name", etLastName.getText().toString());
            map.put("initials", etInitials.getText().toString());
            // Gender is not validated, so this is null when neither radio button is checked.
            map.put("gender", getSelectedGender());
            // Sent as yyyy-MM-dd from registerCalendar, while the text field shows dd-MM-yyyy.
            map.put("birthdate", new SimpleDateFormat("yyyy-MM-dd",
                    Locale.US).format(registerCalendar.getTime()));
            map.put("phone", etPhone.getText().toString());
            map.put("phone_prefix", etPhonePrefix.getText().toString());
            map.put("address_primary", "Y");
            map.put("address_line1", etAddress.getText().toString());
            map.put("address_city", etCity.getText().toString());
            map.put("address_zip", etPostcode.getText().toString());
            map.put("address_country", spCountry.getSelectedItem().toString());
            map.put("pass", etPass.getText().toString());
            map.put("confirm_password", etConfPass.getText().toString());
            createUser(map);
        }
    }

    @OnClick(R.id.btnUpdate)
    public void updateAccount() {
        // Sends only the personal details plus the stored phone_id and address_id. Its address
        // keys are line1, city, zip and country, while register uses the address_ prefixed names.
        if (validateFields()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("a", "crm_customer_update");
            map.put("app_id", StadiaSettings.APP_ID);
            map.put("device_id", PreferenceManager.getDefaultSharedPreferences(getContext()).getString("device_id", ""));
            // cid comes from ProfileUtils and identifies the customer being changed;
            // changePassword uses the same lookup.
            map.put("cid", ProfileUtils.getCustomerId(getContext()));

            map.put("first_name", etFirstName.getText().toString());
            map.put("middle_name", etMiddleName.getText().toString());
            map.put("last_name", etLastName.getText().toString());
            map.put("initials", etInitials.getText().toString());
            map.put("gender", getSelectedGender());
            map.put("birthdate", new SimpleDateFormat("yyyy-MM-dd",
                    Locale.US).format(registerCalendar.getTime()));
            map.put("phone", etPhone.getText().toString());
            map.put("phone_prefix", etPhonePrefix.getText().toString());
            map.put("phone_id", phoneId);
            map.put("address_id", addressId);
            map.put("primary", "Y");
            map.put("line1", etAddress.getText().toString());
            map.put("city", etCity.getText().toString());
            map.put("zip", etPostcode.getText().toString());
            map.put("country", spCountry.getSelectedItem().toString());
            updateUserInfo(map);
        }
    }

    @OnClick(R.id.btnChangePass)
    public void changePassword() {
        // In this mode validateFields checks only the current, new and confirmation password
        // fields, and no device_id is sent for this action, unlike the other two.
        if (validateFields()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("a", "crm_change_password");
            map.put("app_id", StadiaSettings.APP_ID);
            map.put("cid", ProfileUtils.getCustomerId(getContext()));

            map.put("current_password", etCurrentPass.getText().toString());
            map.put("new_password", etPass.getText().toString());
            map.put("confirm_password", etConfPass.getText().toString());

            updatePassword(map);
        }
    }

    @OnClick(R.id.btnCancel)
    public void goBack() {
        // Leaves the screen without sending anything; a request already running is disposed in
        // onDestroyView when the view goes away.
        Navigation.findNavController(rootView).navigateUp();
    }

    /**
     * Perform validations for all form fields
     */
    boolean validateFields() {
        // Every check runs even after an earlier one fails, so all invalid fields show their
        // errors at once, and each passing field has its error cleared so older messages
        // disappear. Failures call requestFocus in order, so the last failing field checked ends
        // with the focus. Registration checks every section, profile mode only personal details,
        // and password mode only the password fields.
        boolean validated = true;

        if (!updateInfo && !updatePass) {
            // Validate main info
            // Email
            if(isEmpty(etEmail)) {
                validated = false;
                etEmail.requestFocus();
                emailWrapper.setError(getString(R.string.email_error));
            } else if (!isEmail(etEmail)) {
                validated = false;
                etEmail.requestFocus();
                emailWrapper.setError(getString(R.string.email_invalid_error));
            } else {
                emailWrapper.setError(null);
            }

            // Confirm Email
            if (isEmpty(etConfEmail)) {
                validated = false;
                etConfEmail.requestFocus();
                confEmailWrapper.setError(getString(R.string.conf_email_error));
            } else if (!fieldsMatch(etConfEmail, etEmail)) {
                validated = false;
                etConfEmail.requestFocus();
                confEmailWrapper.setError(getString(R.string.conf_email_matching_error));
            } else {
                confEmailWrapper.setError(null);
            }
        }

        // Personal details are checked in registration and profile-edit modes.
        if (!updatePass) {
            // First Name
            if(isEmpty(etFirstName)) {
                validated = false;
                etFirstName.requestFocus();
                firstNameWrapper.setError(getString(R.string.first_name_error));
            } else {
                firstNameWrapper.setError(null);
            }

            // Last Name
            if(isEmpty(etLastName)) {
                validated = false;
                etLastName.requestFocus();
                lastNameWrapper.setError(getString(R.string.last_name_error));
            } else {
                lastNameWrapper.setError(null);
            }

            // Date of Birth
            if(isEmpty(etDoB)) {
                validated = false;
                etDoB.requestFocus();
                dobWrapper.setError(getString(R.string.dob_error));
            } else if (isValidDate(etDoB.getText().toString(), "dd-MM-yyyy")) {
                if (is18OrOlder(etDoB)) {
                    dobWrapper.setError(null);
                } else {
                    validated = false;
                    etDoB.requestFocus();
                    dobWrapper.setError(getString(R.string.error_18_account));
                }
            } else  {
                validated = false;
                etDoB.requestFocus();
                dobWrapper.setError(getString(R.string.dob_error2));
            }

            // Phone Prefix
            if(isEmpty(etPhonePrefix)) {
                validated = false;
                etPhonePrefix.requestFocus();
                phonePrefixWrapper.setError(getString(R.string.phone_prefix_error));
            } else {
                phonePrefixWrapper.setError(null);
            }

            // Phone
            if(isEmpty(etPhone)) {
                validated = false;
                etPhone.requestFocus();
                phoneWrapper.setError(getString(R.string.phone_error));
            } else {
                phoneWrapper.setError(null);
            }

            // Address
            if (isEmpty(etAddress)) {
                validated = false;
                etAddress.requestFocus();
                addressWrapper.setError(getString(R.string.address_error));
            } else {
                addressWrapper.setError(null);
            }

            // City
            if (isEmpty(etCity)) {
                validated = false;
                etCity.requestFocus();
                cityWrapper.setError(getString(R.string.city_error));
            } else {
                cityWrapper.setError(null);
            }

            // Postcode
            if (isEmpty(etPostcode)) {
                validated = false;
                etPostcode.requestFocus();
                postcodeWrapper.setError(getString(R.string.postcode_error));
            } else {
                postcodeWrapper.setError(null);
            }
        }

        if (updatePass) {
            // Current Password: shows the error but does not block the request
            if (isEmpty(etCurrentPass)) {
                etCurrentPass.requestFocus();
                currentPassWrapper.setError(getString(R.string.current_password_error));
            } else {
                currentPassWrapper.setError(null);
            }
        }

        // Password rules apply in registration and password modes. They are checked in the order
        // empty, length, character mix, so only the first rule that fails is shown.
        if (!updateInfo) {
            // Password
            if (isEmpty(etPass)) {
                validated = false;
                etPass.requestFocus();
                passWrapper.setError(getString(R.string.password_error));
            } else if (!hasMinChars(etPass)) {
                validated = false;
                etPass.requestFocus();
                passWrapper.setError(getString(R.string.password_length_error));
            } else if (!isValidPassword(etPass)) {
                validated = false;
                etPass.requestFocus();
                passWrapper.setError(getString(R.string.password_invalid_error));
            } else {
                passWrapper.setError(null);
            }

            // Confirm Password
            if (isEmpty(etConfPass)) {
                validated = false;
                etConfPass.requestFocus();
                confPassWrapper.setError(getString(R.string.conf_password_error));
            } else if (!fieldsMatch(etConfPass, etPass)) {
                validated = false;
                etConfPass.requestFocus();
                confPassWrapper.setError(getString(R.string.conf_password_matching_error));
            } else {
                confPassWrapper.setError(null);
            }
        }

        return validated;
    }

    /**
     * Check if a text input edit text is empty
     * @return true if empty or false if not empty
     */
    boolean isEmpty(TextInputEditText textInputEditText) {
        // Only zero-length text counts as empty, so a field holding just spaces passes.
        return TextUtils.isEmpty(textInputEditText.getText().toString());
    }

    /**
     * Check if the text written in the field is an email format
     * @return true if is email or false if not
     */
    boolean isEmail(TextInputEditText textInputEditText) {
        String text = textInputEditText.getText().toString();
        // Uses the platform's built-in email pattern and requires the whole text to match, so
        // leading or trailing spaces fail.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Check if the 2 fields match, mostly they are used for the confirmation fields
     * @return true if matches or false if not
     */
    boolean fieldsMatch(TextInputEditText field1, TextInputEditText field2) {
       // An exact, case-sensitive comparison, so a confirmation that differs only in letter case
       // does not match.
       return field1.getText().toString().equals(field2.getText().toString());
    }

    /**
     * Check minimum of 6 characters
     */
    boolean hasMinChars(TextInputEditText editText) {
        // Counts UTF-16 chars, so a six-character entry such as Abc123 passes.
        return editText.getText().toString().length() >= 6;
    }

    /**
     * Check if the user is at least 18 years old or more
     */
    boolean is18OrOlder(TextInputEditText editText) {

        // Called only after isValidDate accepted the text. The cutoff is the current moment minus
        // 18 years, keeping today's time of day, while the parsed birth date sits at midnight.
        // Someone whose 18th birthday is today therefore counts as 18, and a birth date one day
        // later does not. A parse failure leaves the result false.
        String input = editText.getText().toString();
        Date d;
        boolean older = false;

        try {
            d = new SimpleDateFormat("dd-MM-yyyy").parse(input);
            GregorianCalendar date = new GregorianCalendar();
            date.setTimeInMillis(d.getTime());

            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.YEAR, -18);

            // The cutoff falling before the birth date means fewer than 18 years have passed.
            if (calendar.before(date)) {
                older = false;
            } else {
                older = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return older;
    }

    /**
     * Check if the password has at least one number, upper case and lower case
     */
    boolean isValidPassword(TextInputEditText editText) {

        // Each character sets at most one flag, and the loop returns as soon as all three are set.
        // For Abc123, A sets upper, b sets lower and 1 sets digit, so it returns true at the
        // fourth character. abc123 never sets the upper flag and returns false. Symbols and spaces
        // are ignored, and an empty text returns false.
        String input = editText.getText().toString();
        boolean hasDigit = false, hasUpper = false, hasLower = false;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (Character.isUpperCase(c)) {
                hasUpper = true;
            } else if (Character.isLowerCase(c)) {
                hasLower = true;
            }

            if (hasDigit && hasUpper && hasLower) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if a date is valid based on a pattern; a valid date is also stored in the calendar
     */
    public boolean isValidDate(String text, String pattern) {
        // Validity is a round trip: the text is parsed, reformatted with the same pattern and
        // compared with the original. The default lenient parse turns day 31 of a 30-day month
        // into the first of the next month, and a one-digit day is reformatted with a leading
        // zero; both then differ from the input and fail. Any parse error also gives false.
        boolean valid = true;
        try {
            SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
            String stringDate = df.format(df.parse(text));
            valid = text.equals(stringDate);

            if (valid) {
                // Only a date that passed the round trip replaces registerCalendar, so the
                // birthdate sent to the server matches the text shown.
                registerCalendar.setTime(df.parse(text));
            }

        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Date format
     */
    private void formatDate() {
        // Uses the same pattern that validateFields checks, so a date set here passes the round
        // trip. The text watcher sees a new length of 10 and adds no dash.
        String pattern = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        etDoB.setText(dateFormat.format(registerCalendar.getTime()));
    }

    /**
     * Get the gender selected
     */
    private String getSelectedGender() {
        // Returns the same M or F codes that onCreateView reads from the profile, or null when no
        // button is checked.
        if (rgGender.getCheckedRadioButtonId() == R.id.rbMale) {
            return "M";
        } else if (rgGender.getCheckedRadioButtonId() == R.id.rbFemale) {
            return "F";
        }
        return null;
    }

    /**
     * Create user with RxJava
     */
    private void createUser(HashMap<String, Object> map) {
        try {

            // The dialog is shown before subscribing and dismissed first in both callbacks, so it
            // closes however the request ends. subscribeOn moves the call to an io thread, and
            // observeOn brings the result back to the main thread, where views can be touched.
            showDialog(true, getString(R.string.loading));
            disposable.add(apiService.customer(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        String error = "";

                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            dismissDialog();
                            if (response.isSuccessful()) {
                                // Registration counts as done only when success is true and
                                // customer_id is present and not the text false; the typed email
                                // is then handed to the verification screen.
                                if ("true".equalsIgnoreCase(response.body().get("success").getAsString()) &&
                                        response.body().has("customer_id") &&
                                        response.body().get("customer_id") != null &&
                                        !"false".equalsIgnoreCase(response.body().get("customer_id").getAsString())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("email", etEmail.getText().toString());
                                    Navigation.findNavController(rootView)
                                              .navigate(R.id.action_registerFragment_to_verifyAccountFragment, bundle);
                                }
                            } else {
                                // For a non-2xx reply the default message is replaced by the error
                                // field of the JSON error body. Gson returns null for an empty
                                // body, so the default message stays in that case.
                                error = getString(R.string.account_error);
                                try {
                                    String errorBody = response.errorBody() != null ? response.errorBody().string() : "";
                                    RxJavaErrorBean json = new Gson().fromJson(errorBody, RxJavaErrorBean.class);
                                    if (json != null) {
                                        error = json.getError();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Snackbar.make(rootView, error, Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network and conversion failures end here and always show the generic
                            // account error.
                            dismissDialog();
                            error = getString(R.string.account_error);
                            Snackbar.make(rootView, error, Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
                // Only exceptions thrown while setting up the request reach this catch; failures
                // during the call go to onError.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
    }

    /**
     * User info update call using RxJava
     */
    private void updateUserInfo(HashMap<String, Object> map) {
        try {

            // Uses the same threading and dialog handling as createUser.
            showDialog(true, getString(R.string.updating));
            disposable.add(apiService.customer(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        String error = "";

                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            dismissDialog();
                            if (response.isSuccessful()) {
                                // The screen stays open after a successful update; onProfileSaved
                                // closes it once a CustomerUpdated event arrives.
                                if ("true".equalsIgnoreCase(response.body().get("success").getAsString()))
                                {
                                    // Update local profile with real info from server
                                    RestDataCRMCustomerDetailAsync userDetail = new RestDataCRMCustomerDetailAsync(requireContext(), apiService,
                                            ProfileUtils.getCustomerId(getContext()), getString(R.string.updating));
                                    userDetail.execute();
                                }
                            } else {
                                error = getString(R.string.account_error);
                                try {
                                    String errorBody = response.errorBody() != null ? response.errorBody().string() : "";
                                    RxJavaErrorBean json = new Gson().fromJson(errorBody, RxJavaErrorBean.class);
                                    if (json != null) {
                                        error = json.getError();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Snackbar.make(rootView, error, Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            error = getString(R.string.account_error);
                            Snackbar.make(rootView, error, Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Password change call using RxJava
     */
    private void updatePassword(HashMap<String, Object> map) {
        try {

            // Unlike the other two calls, a 2xx reply can still carry a failure, which is detected
            // by the error field in the body.
            showDialog(true, getString(R.string.updating));
            disposable.add(apiService.customer(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        String error = "";

                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            dismissDialog();
                            if (response.isSuccessful()) {
                                // When the error field is present its text is shown and the screen
                                // stays open; without it the change counts as done and the screen
                                // closes.
                                if (response.body().has("error")) {
                                    error = response.body().get("error").getAsString();
                                    Snackbar.make(rootView, error, Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.password_changed, Toast.LENGTH_SHORT).show();
                                    Navigation.findNavController(rootView).navigateUp();
                                }
                            } else {
                                try {
                                    String errorBody = response.errorBody() != null ? response.errorBody().string() : "";
                                    RxJavaErrorBean json = new Gson().fromJson(errorBody, RxJavaErrorBean.class);
                                    // The fallback here is account_update_error, used when the
                                    // error body parses to null.
                                    error = json != null ? json.getError() : getString(R.string.account_update_error);
                                    Snackbar.make(rootView, error, Snackbar.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            error = getString(R.string.account_update_error);
                            Snackbar.make(rootView, error, Snackbar.LENGTH_SHORT).show();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Display progress dialog
     * @param show
     * @param message
     */
    private void showDialog(boolean show, String message) {
        // Nothing happens when show is false. The user cannot cancel the dialog, so it stays until
        // dismissDialog runs from a request callback.
        if (show) {
            dialog = new ProgressDialog(requireContext());
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Dismiss progress dialog
     */
    private void dismissDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Listener to receive event from event bus when profile is saved
     * @param updated CustomerUpdated
     */
    @Subscribe
    public void onProfileSaved(CustomerUpdated updated) {
        // Both outcomes leave the screen and only the toast text differs; this runs only while the
        // fragment is registered on the bus.
        if (updated.isUpdated()) {
            Toast.makeText(getActivity(), R.string.account_updated, Toast.LENGTH_SHORT).show();
            Navigation.findNavController(rootView).navigateUp();
        } else {
            Toast.makeText(getActivity(), R.string.account_update_error, Toast.LENGTH_SHORT).show();
            Navigation.findNavController(rootView).navigateUp();
        }
    }

}
