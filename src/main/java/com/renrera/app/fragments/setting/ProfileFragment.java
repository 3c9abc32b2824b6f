/*
 * Shows and edits the signed-in user's profile on a settings screen: name, email, phone with a
 * dialing code, state and city, address and user type. For a signed-in user it queues two Volley
 * requests on creation, one for the state and city list and one for the user record. The user
 * reply is written into shared preferences, and the screen is then filled from those preferences
 * rather than from the JSON. Each field has an icon: the first tap makes the field editable, and
 * the second validates it and sends an update through sendEditRequest. After a successful reply,
 * getResponse returns the field to read-only and writes the sent values into preferences.
 */
package com.renrera.app.fragments.setting;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.user.SettingActivity;
import com.renrera.app.adapters.CitySpinnerAdapter;
import com.renrera.app.adapters.CodesSpinnerAdapter;
import com.renrera.app.adapters.CountrySpinnerAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.models.CityModel;
import com.renrera.app.models.CountryCodesModel;
import com.renrera.app.models.CountryModel;
import com.renrera.app.models.UserModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of the edit and save buttons, the six edit icons and the two
 * region labels; onClick tells them apart by view id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    String TAG = "ProfileFragment";
    View view;

    EditText editUserName, editUserMail, editUserPhone, editUserAddress;
    Spinner spinnerCountryCodes, spinnerCountryName, spinnerCityName;
    RadioGroup radioGroup;
    RadioButton radioPerson, radioSeller;
    ImageView imageEditName, imageEditMail, imageEditPhone, imageEditRegion, imageEditType, imageEditAddress;
    LinearLayout linearUserName, linearUserMail, linearUserPhone, linearUserCountry, linearUserCity, linearUserAddress;
    TextView textCountry, textCity;
    FancyButton buttonEdit, buttonSave;

    /**
     * One dialog shared by every request. Because it cannot be dismissed by the user, each path
     * that shows it depends on a later response, error callback or delayed task to close it.
     */
    ProgressDialog progressDialog;
    LinearLayout.LayoutParams layoutParams;

    /**
     * Rebuilt for each save and holding only that request's fields: the action, the user id and
     * the edited values.
     */
    HashMap<String, String> editParams;

    /**
     * Each flag is true from the first tap on its field's edit icon, which opens editing, until a
     * successful save closes it. While it is true, the next tap on that icon sends the change; a
     * failed save leaves it true, so another tap resends.
     */
    boolean editNameOn, editMailOn, editPhoneOn, editTypeOn, editAddressOn;
    // 1 = not editing, 2 = editing, 3 = regions failed to load (reload)
    int editRegionOn;

    SwipeRefreshLayout refreshLayout;
    CountryModel countryModel;
    /**
     * Filled only by getRegionResponse and headed by a placeholder whose id is 0. onClick and
     * setUserData treat a non-empty list as the sign that the region list has loaded.
     */
    ArrayList<CountryModel> countryModels;

    /**
     * Scratch object reused by getRegionResponse and getStateCities while they build lists.
     */
    CityModel cityModel;
    /**
     * Every city of every state in one flat list, each carrying its state id; getStateCities
     * filters it per state.
     */
    ArrayList<CityModel> cityModels;
    /**
     * Scratch list that each getStateCities call replaces with a fresh one.
     */
    ArrayList<CityModel> tempCityModels;

    CountryCodesModel countryCodesModel;
    ArrayList<CountryCodesModel> countryCodesModels;
    /**
     * Adapter over countryCodesModels; both are rebuilt by each initializeSpinner call.
     */
    CodesSpinnerAdapter codeCountryAdapter;

    UserModel userModel;
    ArrayList<UserModel> userModels;

    /**
     * Values captured from the inputs when a save is sent. The disable methods write these same
     * values into preferences after the reply reports success, so a change between sending and the
     * reply would store a value the server never received. code is the dialing code picked in the
     * code spinner and is empty for the placeholder.
     */
    String code, name, mail, phoneNumber, address;
    /**
     * type is 1 for a person and 2 for a seller. countryID and cityID follow the region spinners
     * and are the region id and city id that get sent.
     */
    int type, countryID, cityID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Everything below needs both the inflated view and an attached activity; without them the
        // bare view is returned with nothing wired.
        if (view != null && getActivity() != null) {
            // Writes the title into a static text view held by the host settings activity.
            SettingActivity.textSettingTitle.setText(getString(R.string.textProfile));
            refreshLayout = view.findViewById(R.id.srl_refreshLayout);
            editUserName = view.findViewById(R.id.et_userName);
            editUserMail = view.findViewById(R.id.et_userMail);
            editUserPhone = view.findViewById(R.id.et_userPhoneNumber);
            editUserAddress = view.findViewById(R.id.et_userAddress);
            spinnerCountryCodes = view.findViewById(R.id.spinnerCountryCodes);
            spinnerCountryName = view.findViewById(R.id.spinnerCountryNames);
            spinnerCityName = view.findViewById(R.id.spinnerCityNames);
            radioGroup = view.findViewById(R.id.radioGrp);
            radioPerson = view.findViewById(R.id.rb_person);
            radioSeller = view.findViewById(R.id.rb_seller);
            buttonEdit = view.findViewById(R.id.btn_editProfile);
            buttonSave = view.findViewById(R.id.btn_saveProfile);
            textCity = view.findViewById(R.id.tv_cityNames);
            textCountry = view.findViewById(R.id.tv_countryNames);
            linearUserName = view.findViewById(R.id.ll_linearUserName);
            linearUserMail = view.findViewById(R.id.ll_linearUserMail);
            linearUserPhone = view.findViewById(R.id.ll_linearUserPhone);
            linearUserCountry = view.findViewById(R.id.ll_linearUserCountry);
            linearUserCity = view.findViewById(R.id.ll_linearUserCity);
            linearUserAddress = view.findViewById(R.id.ll_linearUserAddress);

            imageEditName = view.findViewById(R.id.iv_changeName);
            imageEditMail = view.findViewById(R.id.iv_changeMail);
            imageEditPhone = view.findViewById(R.id.iv_changePhone);
            imageEditRegion = view.findViewById(R.id.iv_changeRegion);
            imageEditType = view.findViewById(R.id.iv_changeType);
            imageEditAddress = view.findViewById(R.id.iv_changeAddress);

            // Not cancelable, so the user cannot dismiss it while a request is pending.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            buttonEdit.setCustomTextFont("@fonts/font_tashleeh.ttf");
            buttonSave.setCustomTextFont("@fonts/font_tashleeh.ttf");
            // All of these clicks are handled in onClick below.
            buttonEdit.setOnClickListener(this);
            buttonSave.setOnClickListener(this);

            imageEditName.setOnClickListener(this);
            imageEditMail.setOnClickListener(this);
            imageEditPhone.setOnClickListener(this);
            imageEditRegion.setOnClickListener(this);
            imageEditType.setOnClickListener(this);
            imageEditAddress.setOnClickListener(this);

            textCity.setOnClickListener(this);
            textCountry.setOnClickListener(this);

            // disableViews ends with disableEditRegion, which writes name, countryID, cityID and
            // address into preferences, so those fields first take the stored state, city and
            // locality, which it then writes back unchanged.
            countryID = MainActivity.sharedPreferenceUtilsMain.getIntValue(Constant.state, 0);
            cityID = MainActivity.sharedPreferenceUtilsMain.getIntValue(Constant.city, 0);
            address = MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.locality, null);
            disableViews();

            // Created only after disableViews, which does not read them; the two requests below
            // fill them.
            userModels = new ArrayList<>();
            cityModels = new ArrayList<>();
            countryModels = new ArrayList<>();

            if (MainActivity.sharedPreferenceUtilsMain != null) {
                // A stored user id of 0 means nobody is signed in. The fields then show hints, the
                // edit icons stay disabled and nothing is loaded.
                if (MainActivity.sharedPreferenceUtilsMain.getIntValue(Constant.user_id, 0) != 0) {
                    // Both requests are asynchronous and may finish in either order. The region
                    // spinner selects the state and city that preferences hold when the region
                    // response arrives, and again in setUserData once user info has stored them.
                    new GetRegions().execute();
                    new GetUserInfo().execute();
                } else {
                    setTextHint();
                    Toast.makeText(getActivity(), getString(R.string.textErrorLoginMessage), Toast.LENGTH_SHORT).show();
                }
            } else {
                setTextHint();
                Toast.makeText(getActivity(), getString(R.string.textErrorLoginMessage), Toast.LENGTH_SHORT).show();
            }

            // Pull-to-refresh repeats both loads only while userModels is empty. The indicator is
            // stopped later by the delayed task in getInfoResponse or by the user-info error
            // listener.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (userModels.size() == 0) {
                        refreshLayout.setRefreshing(true);
                        new GetRegions().execute();
                        new GetUserInfo().execute();
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        return view;
    }

    /**
     * The action goes out as a parameter inside params and is also passed separately to pick
     * the UI update on success. The dialog shown here is closed in getResponse or in the error
     * listener.
     */
    private void sendEditRequest(final HashMap<String, String> params, final String action) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Sent as GET to the shared endpoint. The params set below carry the action that picks the
        // server operation.
        SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.GET, Urls.mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Update Data onResponse:" + response);
                getResponse(response, action);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Update Data Error:" + error);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                int errorMsg = R.string.noInternetConnection;
                // The first matching instanceof wins, so NoConnectionError is checked before its
                // parent NetworkError. Anything unmatched keeps the no-connection text.
                if (error instanceof TimeoutError) {
                    errorMsg = R.string.timeOutConnection;
                } else if (error instanceof AuthFailureError) {
                    errorMsg = R.string.authFailureError;
                } else if (error instanceof ServerError) {
                    errorMsg = R.string.serverError;
                } else if (error instanceof NoConnectionError) {
                    errorMsg = R.string.noInternetConnection;
                } else if (error instanceof NetworkError) {
                    errorMsg = R.string.networkError;
                } else if (error instanceof ParseError) {
                    errorMsg = R.string.parseError;
                }
                // The field stays in edit mode after a failure, so another tap on its icon resends
                // the same kind of request.
                Dialogs.showMessage(getActivity(), errorMsg, 0);
            }
        });
        // Caching is off so that each save reaches the server instead of being answered from a
        // stored reply.
        multiPartRequest.setShouldCache(false);
        multiPartRequest.setParams(params);
        SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(multiPartRequest);
    }

    /**
     * Parses the save reply only when the dialog exists, which onCreateView ensures once the view
     * is built. A success value of 1 closes the edited field through the disable method that
     * matches the action, and that method writes the captured values into preferences. Any other
     * value shows an error and leaves the field open for another try.
     */
    private void getResponse(String response, String action) {
        if (progressDialog != null) {
            progressDialog.cancel();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws when success is missing, which sends control to the catch below.
                int success = jsonObject.getInt(Constant.success);
                Log.d(TAG, "getResponse: " + action);
                if (success == 1) {
                    // The comparisons use the same Urls constants that onClick placed in params,
                    // so each action that is sent reaches exactly one branch.
                    if (action.equalsIgnoreCase(Urls.changeuseremail)) {
                        disableEditMail();
                    } else if (action.equalsIgnoreCase(Urls.savecontactdetails)) {
                        // savecontactdetails carries the name, the region and the address
                        // together, so all three parts close and their preferences are written,
                        // whichever icon sent the request.
                        disableEditName();
                        disableEditRegion();
                        disableEditAddress();
                    } else if (action.equalsIgnoreCase(Urls.updateusertype)) {
                        disableEditType();
                    } else if (action.equalsIgnoreCase(Urls.changephonenumber)) {
                        disableEditPhone();
                    }
                    // Shown for every successful reply, including an action that matches none of
                    // the branches above.
                    Dialogs.showMessage(getActivity(), R.string.textSuccessChanged, 1);
                } else {
                    Dialogs.showMessage(getActivity(), R.string.textErrorMessage, 0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the form from preferences, which getInfoResponse has just written. A stored user_type
     * of 1 checks the person button; any other value, 0 included, checks seller and sets type to
     * 2.
     */
    private void setUserData() {
        editUserName.setText(MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.username, ""));
        editUserMail.setText(MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.email, ""));
        editUserAddress.setText(MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.locality, ""));

        if (MainActivity.sharedPreferenceUtilsMain.getIntValue(Constant.user_type, 0) == 1) {
            radioPerson.setChecked(true);
            type = 1;
        } else {
            radioSeller.setChecked(true);
            type = 2;
        }
        Log.d(TAG, "setUserData: name: " + MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.username, ""));
        Log.d(TAG, "setUserData: mail: " + MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.email, ""));
        Log.d(TAG, "setUserData: phone: " + MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.phone, ""));
        Log.d(TAG, "setUserData: city: " + MainActivity.sharedPreferenceUtilsMain.getIntValue(Constant.city, 0));

        // Rebuilds the dialing-code list, which also splits the stored phone number into a code
        // and a local number.
        initializeSpinner();
        // Skipped while the region list is still empty; in that case getRegionResponse fills the
        // spinners when its reply arrives.
        if (countryModels.size() > 0) populateRegionSpinner();
        // The edit icons become usable only at this point, once user data is on screen.
        enableAllViews();
    }

    /**
     * Builds the dialing-code list from the codes array, with a placeholder first, and selects the
     * code that begins the stored phone number so that the field shows only the rest. For example,
     * stored phone 12345 and an entry with code 12 at array index 3 leave 345 in the field and
     * select position 4, which is one past the index because of the placeholder. If no code
     * matches, the phone field is not filled here.
     */
    private void initializeSpinner() {
        countryCodesModels = new ArrayList<CountryCodesModel>();
        codeCountryAdapter = new CodesSpinnerAdapter(getActivity(), countryCodesModels);
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.codes));

        countryCodesModel = new CountryCodesModel();
        countryCodesModel.setCode(getString(R.string.textCode));
        countryCodesModel.setName(getString(R.string.textCode));
        countryCodesModels.add(countryCodesModel);

        phoneNumber = MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.phone, "");

        if (countryCodesModels.size() > 0) {
            spinnerCountryCodes.setAdapter(codeCountryAdapter);
            for (int i = 0; i < list.size(); i++) {
                countryCodesModel = new CountryCodesModel();
                // entries are "name-code"
                String[] countriesWithCode = list.get(i).split("-");
                countryCodesModel.setName(countriesWithCode[0]);
                // Each entry must contain a dash; without one, index 1 is missing and the loop
                // throws.
                countryCodesModel.setCode(countriesWithCode[1]);
                Log.d(TAG, "CountryCodes: code: " + countriesWithCode[1]);
                countryCodesModels.add(countryCodesModel);

                // After a match, phoneNumber keeps only the local part. When the phone is saved,
                // the code is taken back from the spinner listener below.
                if (phoneNumber.startsWith(countriesWithCode[1])) {
                    phoneNumber = phoneNumber.substring(countriesWithCode[1].length());
                    Log.d(TAG, "onItemSelectedSpinnerCountryCodes: position: " + i);
                    spinnerCountryCodes.setSelection(i + 1);
                    editUserPhone.setText(phoneNumber);
                }
            }
            // Attached after setSelection. The spinner reports its selection to this listener,
            // which is the only place where code is assigned.
            spinnerCountryCodes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The placeholder at position 0 gives no code, so the number is then sent as
                    // typed. Any other code is prepended to the number when the phone is saved.
                    code = position == 0 ? "" : countryCodesModels.get(position).getCode();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Rebuilds the state and city lists from a statecitylist reply and then fills the region
     * spinners. The dialog may have been shown by a reload tap in onClick, so it is closed first,
     * whatever the outcome.
     */
    private void getRegionResponse(String response) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                // Cleared first so that a reload replaces the earlier lists instead of appending
                // to them.
                cityModels.clear();
                countryModels.clear();
                // A successful load turns a reload icon back into the edit icon and resets the
                // region state to idle.
                if (imageEditRegion != null) {
                    imageEditRegion.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
                    imageEditRegion.setImageResource(R.drawable.ic_edit);
                    editRegionOn = 1;
                }
                // Index 0 of both lists is a placeholder with id 0, so a stored state or city of 0
                // selects it. getStateCities(0) returns its own placeholder plus this one, two
                // entries, so no "no city" entry is added for it.
                countryModel = new CountryModel();
                countryModel.setCountryID(0);
                countryModel.setId(0);
                countryModel.setCountryName(getString(R.string.textCountry));
                cityModel = new CityModel();
                cityModel.setStateCountryID(0);
                cityModel.setCityID(0);
                cityModel.setCityName(getString(R.string.textCity));
                cityModels.add(cityModel);
                // Every country, this placeholder included, is handed the same cityModels list,
                // which keeps growing in the loop below. The cities of one country are picked out
                // later by state id in getStateCities, not from this list.
                countryModel.setCityModels(cityModels);
                countryModels.add(countryModel);

                // menulist holds the states, each with its cities nested inside. The cities are
                // flattened into cityModels in the order of the reply.
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.menulist);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    countryModel = new CountryModel();
                    countryModel.setId(jsonObject.getInt(Constant.id));
                    countryModel.setCountryID(jsonObject.getInt(Constant.country_id));
                    countryModel.setCountryName(jsonObject.getString(Constant.name));
                    JSONArray jsonArrayCities = jsonObject.getJSONArray(Constant.cities);
                    for (int j = 0; j < jsonArrayCities.length(); j++) {
                        JSONObject object = jsonArrayCities.getJSONObject(j);
                        Log.d(TAG, "getRegionResponse: Cities " + object);
                        cityModel = new CityModel();
                        cityModel.setCityID(object.getInt(Constant.id));
                        cityModel.setStateCountryID(object.getInt(Constant.state_id));
                        cityModel.setCityName(object.getString(Constant.name));
                        cityModels.add(cityModel);
                    }
                    countryModel.setCityModels(cityModels);
                    countryModels.add(countryModel);
                }
                populateRegionSpinner();
            } else {
                // A failed load makes the region icon a reload button with state 3, so the next
                // tap on it only fetches the list again.
                imageEditRegion.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorRedTrans), PorterDuff.Mode.SRC_IN);
                imageEditRegion.setImageResource(R.drawable.ic_reload);
                editRegionOn = 3;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a new country adapter, selects the state stored in preferences by matching model
     * ids, and lets the selection listener fill the city spinner. For example, stored state 5 at
     * list position 3 selects position 3; the listener then sets countryID to 5 and shows the
     * cities whose state_id is 5. With no match, the placeholder at position 0 stays selected and
     * countryID becomes 0.
     */
    private void populateRegionSpinner() {
        CountrySpinnerAdapter countrySpinnerAdapter = new CountrySpinnerAdapter(getActivity(), countryModels);
        spinnerCountryName.setAdapter(countrySpinnerAdapter);

        Log.d(TAG, "onItemSelected:User Country " + MainActivity.sharedPreferenceUtilsMain.getIntValue(Constant.state, 0));
        // countryID and the city spinner are filled through this listener; apart from it, only
        // onCreateView assigns countryID, from the stored state.
        spinnerCountryName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the region's id rather than its country_id, so countryID equals the
                // state_id carried by that region's cities.
                countryID = countryModels.get(i).getId();
                populateCitySpinner(countryID);
                Log.d(TAG, "onItemSelected:Selected Country " + countryID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reads the stored state on each pass; the first matching id wins.
        for (int i = 0; i < countryModels.size(); i++) {
            if (countryModels.get(i).getId() == MainActivity.sharedPreferenceUtilsMain.getIntValue(Constant.state, 0)) {
                spinnerCountryName.setSelection(i);
                Log.d(TAG, "onItemSelected:User Country " + countryModels.get(i).getId());
                break;
            }
        }
    }

    /**
     * Shows the cities of the state stateID and selects the stored city. The placeholder at 0 stays
     * selected when no city id matches.
     */
    private void populateCitySpinner(final int stateID) {
        CitySpinnerAdapter citySpinnerAdapter = new CitySpinnerAdapter(getActivity(), getStateCities(stateID));
        Log.d(TAG, "populateCitySpinner: " + stateID);
        // A new adapter is set each time the state changes, so the cities of the previous state
        // disappear.
        spinnerCityName.setAdapter(citySpinnerAdapter);

        spinnerCityName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // stateID is the state captured when this listener was attached, so the index is looked
                // up in that state's filtered list.
                cityID = getStateCities(stateID).get(i).getCityID();
                Log.d(TAG, "onItemSelected:City " + cityID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // getStateCities builds a fresh list on every call. Its indexes match the adapter's
        // list only while cityModels stays unchanged.
        for (int i = 0; i < getStateCities(stateID).size(); i++) {
            // For example, for a state whose cities have ids 7 and 9, the list is placeholder, 7,
            // 9. A stored city 9 selects position 2, and the listener then sets cityID to 9.
            if (getStateCities(stateID).get(i).getCityID() == MainActivity.sharedPreferenceUtilsMain.getIntValue(Constant.city, 0)) {
                Log.d(TAG, "populateCitySpinner: " + i);
                spinnerCityName.setSelection(i);
                break;
            }
        }
    }

    // Cities of the given state, headed by a placeholder entry
    private ArrayList<CityModel> getStateCities(int stateID) {
        tempCityModels = new ArrayList<>();
        tempCityModels.clear();
        cityModel = new CityModel();
        cityModel.setStateCountryID(0);
        cityModel.setCityID(0);
        cityModel.setCityName(getString(R.string.textCity));
        tempCityModels.add(cityModel);
        // Keeps the order of cityModels, which is the order of the reply.
        for (CityModel temp : cityModels) {
            if (temp.getStateCountryID() == stateID) {
                tempCityModels.add(temp);
            }
        }
        // A list holding only the placeholder means the state has no cities. A second entry with
        // id 0 is then added, so choosing either entry sends city 0.
        if (tempCityModels.size() == 1) {
            cityModel = new CityModel();
            cityModel.setStateCountryID(0);
            cityModel.setCityID(0);
            cityModel.setCityName(getString(R.string.textNoCity));
            tempCityModels.add(cityModel);
        }
        return tempCityModels;
    }

    /**
     * Stores a user_info reply in preferences and then calls setUserData for each entry of the
     * all_ads array, so if there are several entries the last one fills the screen. A reply
     * without a success value of 1 shows hints instead.
     */
    private void getInfoResponse(String response) {
        try {
            // Posted before parsing, so the dialog and the refresh indicator close after two
            // seconds even when parsing throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        refreshLayout.setRefreshing(false);
                    }
                }
            }, 2000L);
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                userModels.clear();
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.all_ads);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    // getInt and getString throw on a missing key, and that ends parsing before
                    // setUserData runs. Only the five fields checked with isNull below may be
                    // absent or null.
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.device_id, jsonObject.getInt(Constant.device_id));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.device_type, jsonObject.getInt(Constant.device_type));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.first_name, jsonObject.getString(Constant.first_name));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.last_name, jsonObject.getString(Constant.last_name));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.username, jsonObject.getString(Constant.username));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.email, jsonObject.getString(Constant.email));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.phone, jsonObject.getString(Constant.phone));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.gender, jsonObject.getString(Constant.gender));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.picture, jsonObject.getString(Constant.picture));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.created, jsonObject.getString(Constant.created));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.modified, jsonObject.getString(Constant.modified));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.status, jsonObject.getInt(Constant.status));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.address, jsonObject.getString(Constant.address));
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.locality, jsonObject.getString(Constant.locality));

                    // state may be null, missing or an empty string. getInt on an empty string
                    // would throw and abort the rest of the parse, so all three cases store 0, the
                    // placeholder id.
                    if (jsonObject.isNull(Constant.state) || jsonObject.getString(Constant.state).isEmpty()) {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.state, 0);
                    } else {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.state, jsonObject.getInt(Constant.state));
                    }

                    if (jsonObject.isNull(Constant.city) || jsonObject.getString(Constant.city).isEmpty()) {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.city, 0);
                    } else {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.city, jsonObject.getInt(Constant.city));
                    }

                    // The same null-or-empty rule as for state applies to otp, otp_status and
                    // user_type.
                    if (jsonObject.isNull(Constant.otp) || jsonObject.getString(Constant.otp).isEmpty()) {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.otp, 0);
                    } else {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.otp, jsonObject.getInt(Constant.otp));
                    }

                    if (jsonObject.isNull(Constant.otp_status) || jsonObject.getString(Constant.otp_status).isEmpty()) {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.otp_status, 0);
                    } else {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.otp_status, jsonObject.getInt(Constant.otp_status));
                    }

                    if (jsonObject.isNull(Constant.user_type) || jsonObject.getString(Constant.user_type).isEmpty()) {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.user_type, 0);
                    } else {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.user_type, jsonObject.getInt(Constant.user_type));
                    }

                    // Any nonzero number stores true. These three fields have no null check, so a
                    // null value throws and skips setUserData.
                    if (jsonObject.getInt(Constant.alerts) == 0) {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.alerts, false);
                    } else {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.alerts, true);
                    }
                    if (jsonObject.getInt(Constant.notifications) == 0) {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.notifications, false);
                    } else {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.notifications, true);
                    }
                    if (jsonObject.getInt(Constant.newsletter) == 0) {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.newsletter, false);
                    } else {
                        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.newsletter, true);
                    }
                    // Runs only after all preferences for this entry are written, because
                    // setUserData reads them back.
                    setUserData();
                }
            } else {
                setTextHint();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the form into its no-data look: placeholder hints, grey colours and disabled edit
     * icons, so no save can start. Used when nobody is signed in or when the user info cannot be
     * loaded; enableAllViews reverses the icon part.
     */
    private void setTextHint() {

        editUserName.setHint(getString(R.string.textName));
        editUserMail.setHint(getString(R.string.textEmail));
        editUserPhone.setHint(getString(R.string.textPhoneNumber));
        editUserAddress.setHint(getString(R.string.textAddress));

        imageEditName.setEnabled(false);
        imageEditMail.setEnabled(false);
        imageEditPhone.setEnabled(false);
        imageEditRegion.setEnabled(false);
        imageEditType.setEnabled(false);
        imageEditAddress.setEnabled(false);

        textCountry.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGrey));
        textCity.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGrey));

        radioPerson.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGrey));
        radioSeller.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGrey));

        imageEditName.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN);
        imageEditMail.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN);
        imageEditPhone.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN);
        imageEditRegion.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN);
        imageEditType.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN);
        imageEditAddress.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Called from setUserData once the data is shown. The values turn dark green, and every edit
     * icon becomes blue and enabled, ready for a first tap.
     */
    private void enableAllViews() {

        editUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        editUserMail.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        editUserPhone.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        editUserAddress.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));

        textCountry.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        textCity.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));

        imageEditName.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditMail.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditPhone.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditRegion.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditType.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditAddress.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditName.setEnabled(true);
        imageEditMail.setEnabled(true);
        imageEditPhone.setEnabled(true);
        imageEditAddress.setEnabled(true);
        imageEditRegion.setEnabled(true);
        imageEditType.setEnabled(true);
    }

    /**
     * Opens the whole form at once for the Edit button. The name, mail and phone inputs, the code
     * and region spinners, the type radios and the region labels become enabled with the editable
     * background; Save is enabled and Edit is disabled. None of the per-field flags are set, so
     * each edit icon still starts at its first-tap step.
     */
    private void enableViews() {
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        editUserName.setBackgroundResource(R.drawable.shape_editable);
        editUserMail.setBackgroundResource(R.drawable.shape_editable);
        linearUserPhone.setBackgroundResource(R.drawable.shape_editable);
        linearUserCountry.setBackgroundResource(R.drawable.shape_editable);
        linearUserCity.setBackgroundResource(R.drawable.shape_editable);
        radioGroup.setBackgroundResource(R.drawable.shape_editable);

        linearUserName.setEnabled(true);
        linearUserMail.setEnabled(true);
        linearUserPhone.setEnabled(true);
        linearUserCountry.setEnabled(true);
        linearUserCity.setEnabled(true);

        editUserName.requestFocus();

        editUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        editUserMail.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        editUserPhone.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

        radioPerson.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        radioSeller.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

        textCountry.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        textCity.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

        editUserName.setEnabled(true);
        editUserMail.setEnabled(true);
        editUserPhone.setEnabled(true);
        spinnerCountryCodes.setEnabled(true);
        spinnerCountryName.setEnabled(true);
        spinnerCityName.setEnabled(true);
        radioGroup.setEnabled(true);
        radioSeller.setEnabled(true);
        radioPerson.setEnabled(true);
        buttonSave.setEnabled(true);
        textCountry.setEnabled(true);
        textCity.setEnabled(true);
        buttonEdit.setEnabled(false);

        spinnerCountryCodes.setClickable(true);
        spinnerCountryName.setClickable(true);
        spinnerCityName.setClickable(true);
        buttonSave.setClickable(true);
        buttonEdit.setClickable(false);
    }

    /**
     * Returns the form to read-only, which is the state onCreateView starts in and the state Save
     * leaves behind, and enables Edit while disabling Save.
     */
    private void disableViews() {

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;

        editUserName.setBackgroundResource(R.drawable.shape_un_editable);
        editUserMail.setBackgroundResource(R.drawable.shape_un_editable);
        linearUserPhone.setBackgroundResource(R.drawable.shape_un_editable);
        linearUserCountry.setBackgroundResource(R.drawable.shape_un_editable);
        linearUserCity.setBackgroundResource(R.drawable.shape_un_editable);
        radioGroup.setBackgroundResource(R.drawable.shape_un_editable);

        linearUserName.setEnabled(false);
        linearUserMail.setEnabled(false);
        linearUserPhone.setEnabled(false);
        linearUserCountry.setEnabled(false);
        linearUserCity.setEnabled(false);

        editUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        editUserMail.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        editUserPhone.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));

        radioPerson.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        radioSeller.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));

        textCountry.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        textCity.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));

        editUserName.setEnabled(false);
        editUserMail.setEnabled(false);
        editUserPhone.setEnabled(false);
        spinnerCountryCodes.setEnabled(false);
        spinnerCountryName.setEnabled(false);
        spinnerCityName.setEnabled(false);
        radioGroup.setEnabled(false);
        radioSeller.setEnabled(false);
        radioPerson.setEnabled(false);
        buttonSave.setEnabled(false);
        textCountry.setEnabled(false);
        textCity.setEnabled(false);
        buttonEdit.setEnabled(true);

        spinnerCountryCodes.setClickable(false);
        spinnerCountryName.setClickable(false);
        spinnerCityName.setClickable(false);
        buttonSave.setClickable(false);
        buttonEdit.setClickable(true);

        disableEditRegion();
    }

    /**
     * First-tap step for the name: it makes the field editable and swaps the icon for the green
     * confirm image, so the next tap on the icon saves.
     */
    private void enableEditName() {
        editNameOn = true;
        editUserName.setBackgroundResource(R.drawable.shape_editable);
        editUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        editUserName.setEnabled(true);
        linearUserName.setEnabled(true);
        editUserName.requestFocus();
        imageEditName.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        imageEditName.setImageResource(R.drawable.ic_spellcheck);
    }

    /**
     * Runs after a successful savecontactdetails reply; it closes the name field and shows the
     * edit icon again.
     */
    private void disableEditName() {
        editNameOn = false;
        editUserName.setBackgroundResource(R.drawable.shape_un_editable);
        editUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        editUserName.setEnabled(false);
        linearUserName.setEnabled(false);
        imageEditName.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditName.setImageResource(R.drawable.ic_edit);
        // These are the four fields of the combined savecontactdetails request, written from
        // the values captured when it was sent.
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.username, name);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.state, countryID);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.city, cityID);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.locality, address);
    }

    /**
     * Same first-tap pattern as for the name, applied to the mail field.
     */
    private void enableEditMail() {
        editMailOn = true;
        editUserMail.setBackgroundResource(R.drawable.shape_editable);
        editUserMail.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        editUserMail.setEnabled(true);
        linearUserMail.setEnabled(true);
        editUserMail.requestFocus();
        imageEditMail.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        imageEditMail.setImageResource(R.drawable.ic_spellcheck);
    }

    /**
     * Closes mail editing after a successful changeuseremail reply and stores the mail captured
     * when the request was sent.
     */
    private void disableEditMail() {
        editMailOn = false;
        editUserMail.setBackgroundResource(R.drawable.shape_un_editable);
        editUserMail.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        editUserMail.setEnabled(false);
        linearUserMail.setEnabled(false);
        imageEditMail.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditMail.setImageResource(R.drawable.ic_edit);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.email, mail);
    }

    /**
     * Phone editing also unlocks the dialing-code spinner, because the saved number is that code
     * followed by the typed digits.
     */
    private void enableEditPhone() {
        editPhoneOn = true;
        linearUserPhone.setBackgroundResource(R.drawable.shape_editable);
        editUserPhone.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        spinnerCountryCodes.setClickable(true);
        spinnerCountryCodes.setEnabled(true);
        editUserPhone.setEnabled(true);
        linearUserPhone.setEnabled(true);
        editUserPhone.requestFocus();
        imageEditPhone.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        imageEditPhone.setImageResource(R.drawable.ic_spellcheck);
    }

    /**
     * Closes phone editing after success and stores phoneNumber, which onClick has already
     * prefixed with the code; initializeSpinner splits it again on the next load.
     */
    private void disableEditPhone() {
        editPhoneOn = false;
        linearUserPhone.setBackgroundResource(R.drawable.shape_un_editable);
        editUserPhone.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        spinnerCountryCodes.setClickable(false);
        spinnerCountryCodes.setEnabled(false);
        editUserPhone.setEnabled(false);
        linearUserPhone.setEnabled(false);
        imageEditPhone.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditPhone.setImageResource(R.drawable.ic_edit);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.phone, phoneNumber);
    }

    /**
     * Sets the region state to 2, so the next tap on the region icon sends the region together
     * with the name and the address.
     */
    private void enableEditRegion() {
        editRegionOn = 2;
        linearUserCountry.setBackgroundResource(R.drawable.shape_editable);
        linearUserCity.setBackgroundResource(R.drawable.shape_editable);

        textCountry.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        textCity.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

        spinnerCountryName.setEnabled(true);
        spinnerCityName.setEnabled(true);
        textCountry.setEnabled(true);
        textCity.setEnabled(true);

        imageEditRegion.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        imageEditRegion.setImageResource(R.drawable.ic_spellcheck);
    }

    /**
     * Besides closing region editing after a successful save, this also runs at the end of
     * disableViews, so it runs at startup and after Save as well.
     */
    private void disableEditRegion() {
        editRegionOn = 1;
        linearUserCountry.setBackgroundResource(R.drawable.shape_un_editable);
        linearUserCity.setBackgroundResource(R.drawable.shape_un_editable);

        textCountry.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        textCity.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));

        spinnerCountryName.setEnabled(false);
        spinnerCityName.setEnabled(false);
        textCountry.setEnabled(false);
        textCity.setEnabled(false);

        imageEditRegion.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditRegion.setImageResource(R.drawable.ic_edit);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.name, name);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.state, countryID);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.city, cityID);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.locality, address);
    }

    /**
     * Same first-tap pattern as for the name, applied to the address field.
     */
    private void enableEditAddress() {
        editAddressOn = true;
        editUserAddress.setBackgroundResource(R.drawable.shape_editable);
        editUserAddress.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        editUserAddress.setEnabled(true);
        linearUserAddress.setEnabled(true);
        editUserAddress.requestFocus();
        imageEditAddress.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        imageEditAddress.setImageResource(R.drawable.ic_spellcheck);
    }

    /**
     * Closes address editing after a successful savecontactdetails reply and writes the same four
     * preferences as disableEditRegion.
     */
    private void disableEditAddress() {
        editAddressOn = false;
        editUserAddress.setBackgroundResource(R.drawable.shape_un_editable);
        editUserAddress.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        editUserAddress.setEnabled(false);
        linearUserAddress.setEnabled(false);
        imageEditAddress.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditAddress.setImageResource(R.drawable.ic_edit);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.name, name);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.state, countryID);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.city, cityID);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.locality, address);
    }

    /**
     * Besides unlocking the radios, attaches the listener that keeps type in step with the checked
     * button. Before the first edit, type holds the value that setUserData derived from
     * preferences.
     */
    private void enableEditType() {
        editTypeOn = true;
        radioGroup.setBackgroundResource(R.drawable.shape_editable);
        radioSeller.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        radioPerson.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        radioGroup.setEnabled(true);
        radioSeller.setEnabled(true);
        radioPerson.setEnabled(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_seller) {
                    type = 2;
                } else {
                    type = 1;
                }
                Log.d(TAG, "onCheckedChanged: " + type);
            }
        });
        imageEditType.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreen), PorterDuff.Mode.SRC_IN);
        imageEditType.setImageResource(R.drawable.ic_spellcheck);
    }

    /**
     * Stores the type that was sent, once an updateusertype reply reports success.
     */
    private void disableEditType() {
        editTypeOn = false;
        radioGroup.setBackgroundResource(R.drawable.shape_un_editable);
        radioSeller.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        radioPerson.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        radioGroup.setEnabled(false);
        radioSeller.setEnabled(false);
        radioPerson.setEnabled(false);
        imageEditType.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlue), PorterDuff.Mode.SRC_IN);
        imageEditType.setImageResource(R.drawable.ic_edit);
        MainActivity.sharedPreferenceUtilsMain.setValue(Constant.user_type, type);
    }

    /**
     * Each edit icon works as a two-step toggle driven by its flag: the first tap calls the
     * matching enable method, and the second validates the input and sends it. The matching
     * disable method runs only from getResponse, after the server reports success.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // change phone
            case R.id.iv_changePhone:
                if (editPhoneOn) {
                    phoneNumber = editUserPhone.getText().toString();
                    if (phoneNumber.isEmpty()) {
                        YoYo.with(Techniques.Shake).duration(200).playOn(editUserPhone);
                        editUserPhone.setError(getString(R.string.inputPhoneCanNotEmpty));
                    } else {
                        // For example, code 12 and typed digits 345 send 12345, and after success
                        // disableEditPhone stores 12345.
                        phoneNumber = code + phoneNumber;
                        editParams = new HashMap<String, String>();
                        editParams.put(Constant.action, Urls.changephonenumber);
                        editParams.put(Constant.user_id, MainActivity.userID + "");
                        editParams.put(Constant.phone, phoneNumber);
                        sendEditRequest(editParams, Urls.changephonenumber);
                    }
                } else {
                    enableEditPhone();
                }
                break;
            // change mail
            case R.id.iv_changeMail:
                if (editMailOn) {
                    // Captured into mail so that disableEditMail can store exactly what was sent.
                    mail = editUserMail.getText().toString();
                    editParams = new HashMap<String, String>();
                    editParams.put(Constant.action, Urls.changeuseremail);
                    editParams.put(Constant.user_id, MainActivity.userID + "");
                    editParams.put(Constant.email, mail);
                    sendEditRequest(editParams, Urls.changeuseremail);
                } else {
                    enableEditMail();
                }
                break;
            // change name
            case R.id.iv_changeName:
                if (editNameOn) {
                    // State and city are sent along with the name, so the region list must already
                    // be loaded. If it is empty, the list is fetched again and the user taps again
                    // once it arrives.
                    if (countryModels.size() > 0) {
                        name = editUserName.getText().toString();
                        address = editUserAddress.getText().toString();
                        if (name.isEmpty()) {
                            YoYo.with(Techniques.Shake).duration(200).playOn(editUserName);
                            editUserName.setError(getString(R.string.inputNameCanNotEmpty));
                        } else {
                            editParams = new HashMap<String, String>();
                            editParams.put(Constant.action, Urls.savecontactdetails);
                            editParams.put(Constant.user_id, MainActivity.userID + "");
                            editParams.put(Constant.name, name);
                            // countryID and cityID come from the region spinner listeners, where 0
                            // means the placeholder.
                            editParams.put(Constant.state, countryID + "");
                            editParams.put(Constant.city, cityID + "");
                            editParams.put(Constant.locality, address);
                            sendEditRequest(editParams, Urls.savecontactdetails);
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        imageEditName.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorRedTrans), PorterDuff.Mode.SRC_IN);
                        imageEditName.setImageResource(R.drawable.ic_reload);
                        editRegionOn = 3;
                        new GetRegions().execute();
                    }
                } else {
                    enableEditName();
                }
                break;
            // change region
            case R.id.iv_changeRegion:
                // In editing mode this tap saves the name, region and address together, in idle
                // mode it opens editing, and after a failed load it only fetches the list again.
                if (editRegionOn == 2) {
                    if (countryModels.size() > 0) {
                        name = editUserName.getText().toString();
                        address = editUserAddress.getText().toString();
                        if (name.isEmpty()) {
                            YoYo.with(Techniques.Shake).duration(200).playOn(editUserName);
                            editUserName.setError(getString(R.string.inputNameCanNotEmpty));
                        } else {
                            editParams = new HashMap<String, String>();
                            editParams.put(Constant.action, Urls.savecontactdetails);
                            editParams.put(Constant.user_id, MainActivity.userID + "");
                            editParams.put(Constant.name, name);
                            editParams.put(Constant.state, countryID + "");
                            editParams.put(Constant.city, cityID + "");
                            editParams.put(Constant.locality, address);
                            sendEditRequest(editParams, Urls.savecontactdetails);
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        imageEditRegion.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorRedTrans), PorterDuff.Mode.SRC_IN);
                        imageEditRegion.setImageResource(R.drawable.ic_reload);
                        editRegionOn = 3;
                        new GetRegions().execute();
                    }
                } else if (editRegionOn == 1) {
                    enableEditRegion();
                } else if (editRegionOn == 3) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    // A reload tap shows the dialog itself, because GetRegions does not show it.
                    new GetRegions().execute();
                }
                break;
            // change type
            case R.id.iv_changeType:
                if (editTypeOn) {
                    editParams = new HashMap<String, String>();
                    editParams.put(Constant.action, Urls.updateusertype);
                    editParams.put(Constant.user_id, MainActivity.userID + "");
                    // type is 1 or 2, set either by the radio listener or by setUserData.
                    editParams.put(Constant.usertype, type + "");
                    sendEditRequest(editParams, Urls.updateusertype);
                } else {
                    enableEditType();
                }
                break;
            // change address
            case R.id.iv_changeAddress:
                if (editAddressOn) {
                    if (countryModels.size() > 0) {
                        name = editUserName.getText().toString();
                        address = editUserAddress.getText().toString();
                        // Unlike the name and region saves, the address save also rejects an empty
                        // address.
                        if (name.isEmpty()) {
                            YoYo.with(Techniques.Shake).duration(200).playOn(editUserName);
                            editUserName.setError(getString(R.string.inputNameCanNotEmpty));
                        } else if (address.isEmpty()) {
                            YoYo.with(Techniques.Shake).duration(200).playOn(editUserAddress);
                            editUserAddress.setError(getString(R.string.inputAddressCanNotEmpty));
                        } else {
                            address = editUserAddress.getText().toString();
                            editParams = new HashMap<String, String>();
                            editParams.put(Constant.action, Urls.savecontactdetails);
                            editParams.put(Constant.user_id, MainActivity.userID + "");
                            editParams.put(Constant.name, name);
                            editParams.put(Constant.state, countryID + "");
                            editParams.put(Constant.city, cityID + "");
                            editParams.put(Constant.locality, address);
                            sendEditRequest(editParams, Urls.savecontactdetails);
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        imageEditAddress.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorRedTrans), PorterDuff.Mode.SRC_IN);
                        imageEditAddress.setImageResource(R.drawable.ic_reload);
                        editRegionOn = 3;
                        new GetRegions().execute();
                    }
                } else {
                    enableEditAddress();
                }
                break;

            // Each label opens its spinner. The labels respond only while enabled, that is, during
            // region editing or full-form editing.
            case R.id.tv_cityNames:
                spinnerCityName.performClick();
                break;
            case R.id.tv_countryNames:
                spinnerCountryName.performClick();
                break;

            //disable views
            case R.id.btn_saveProfile:
                // Save sends the name, state, city and address as the region icon's second tap
                // does, then switches every field back to read-only; through disableEditRegion
                // the values just sent go into preferences.
                editRegionOn = 2;
                // Called directly, so the region branch runs at once with the region state forced
                // to 2.
                onClick(imageEditRegion);
                // Runs right after the request is queued, not after its reply.
                disableViews();
                break;
            //enable views
            case R.id.btn_editProfile:
                enableViews();
                break;
        }
    }

    /**
     * Shows the dialog on the main thread, then doInBackground only queues a user_info POST; the
     * response and error callbacks carry on from there. The dialog is closed by the delayed task
     * in getInfoResponse or by the error listener below.
     */
    private class GetUserInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest userRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: User Info " + response);
                    getInfoResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        refreshLayout.setRefreshing(false);
                        progressDialog.cancel();
                    }
                    // Errors map to messages in the same order as in sendEditRequest, and the form
                    // then falls back to hints.
                    int errorMsg = R.string.noInternetConnection;
                    if (error instanceof TimeoutError) {
                        errorMsg = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        errorMsg = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        errorMsg = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        errorMsg = R.string.noInternetConnection;
                    } else if (error instanceof NetworkError) {
                        errorMsg = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        errorMsg = R.string.parseError;
                    }
                    setTextHint();
                    Dialogs.showMessage(getActivity(), errorMsg, 0);
                }
            });
            userRequest.setShouldCache(false);
            userRequest.addStringParam(Constant.action, Urls.user_info);
            userRequest.addStringParam(Constant.user_id, MainActivity.userID + "");
            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(userRequest);
            return null;
        }
    }

    /**
     * Queues the statecitylist request and never shows the dialog; callers do that. A failure
     * makes the region icon a reload button with state 3, so tapping it retries.
     */
    private class GetRegions extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: Regions " + response);
                    getRegionResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    imageEditRegion.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorRedTrans), PorterDuff.Mode.SRC_IN);
                    imageEditRegion.setImageResource(R.drawable.ic_reload);
                    editRegionOn = 3;
                }
            });
            // Caching is off so that a retry asks the server again.
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.statecitylist);
            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }
}
