/*
 * Runs the Android login screen. It sends the typed email and password, together with device
 * identifiers, as a Login request, and reacts to web service callbacks that are told apart by API
 * name ("login", "buyRoute", "changeDevice"). A normal login stores the user in the DataManager
 * singleton, removes the routes stored on the device when there are any, and then downloads
 * pending bought routes one by one from the head of a shared list before opening MainActivity. If
 * the login reports a changed device, a dialog offers a ChangeDevice request instead. While any
 * request is running, a loading overlay is shown and every input is disabled.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.BuyRoute;
import com.altevel.naturapps.businessLayer.webServices.ChangeDevice;
import com.altevel.naturapps.businessLayer.webServices.Login;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.utils.IdentifiersManager;
import com.altevel.naturapps.utils.RouteFunctions;
import com.altevel.naturapps.utils.TypefacesManager;
import com.altevel.naturapps.utils.UserFunctions;

import java.util.ArrayList;

/**
 * The activity passes itself as the listener of each request it starts, so Login, BuyRoute and
 * ChangeDevice results all arrive in the same two callbacks below.
 */
public class LoginActivity extends BaseActivity implements IWebServiceAPIListener {

    //Variables
    private long  mUserIDToChange;

    //Views
    private RelativeLayout mLoading;

    //New Views
    private Button      mNaturappsBT;

    /**
     * Looked up in onCreate; enableButtons and showLoading expect all of these to be set.
     */
    private TextView        userDataTitle, passwordLost;
    private EditText        userEmail, userPassword;
    private ImageButton     okButton;

    //+---------------------------------------------------------------+
    //|                         LIFE CYCLE                            |
    //+---------------------------------------------------------------+
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // One light typeface is shared by the button, the title, both text fields and the
        // lost-password link.
        Typeface tf = TypefacesManager.get("fonts/AdventPro-Light.ttf");

        mNaturappsBT = (Button) findViewById(R.id.naturapps_button_LA);
        mNaturappsBT.setTypeface(tf);
        mNaturappsBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips login entirely and opens the main screen.
                goToMainActivity();
            }
        });

        okButton = (ImageButton) findViewById(R.id.ok_button_LA);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the overlay and disables inputs first, so a second tap cannot start a
                // parallel login before a callback hides it again.
                showLoading(true);
                // The raw field text is sent without local checks, so empty fields go out as empty
                // strings and any rejection comes back through onRequestFail.
                new Login().request(OpenUDID_manager.getOpenUDID()
                        , IdentifiersManager.getSingleton().getAdvertisingID()
                        , IdentifiersManager.getSingleton().getAndroidID()
                        , DataManager.getSingleton().getMasterID()
                        , userEmail.getText().toString()
                        , userPassword.getText().toString()
                        , DataManager.getSingleton().getLang()
                        , LoginActivity.this);
            }
        });

        userDataTitle = (TextView) findViewById(R.id.user_data_title_LA);
        userDataTitle.setTypeface(tf);

        userEmail = (EditText) findViewById(R.id.mail_user_LA);
        userEmail.setTypeface(tf);

        userPassword = (EditText) findViewById(R.id.password_LA);
        userPassword.setTypeface(tf);

        passwordLost = (TextView) findViewById(R.id.password_lost_link_LA);
        passwordLost.setTypeface(tf);
        passwordLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens password recovery on top of this screen without finishing it.
                startActivity(new Intent(LoginActivity.this, RestorePasswordActivity.class));
            }
        });

        // The overlay view that showLoading toggles.
        mLoading = (RelativeLayout) findViewById(R.id.loading_LA);
    }

    @Override
    public void onRequestSuccess(final WebServiceAPI webServiceAPI) {
        // Dialogs and views are touched here, so the whole body is posted to the UI thread
        // whatever thread the callback arrives on.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // compareTo returning 0 is plain string equality on the API name; the result is
                // cast to Login only inside this branch.
                if(webServiceAPI.getApiName().compareTo("login") == 0) {
                    final Login login = (Login) webServiceAPI;
                    // On a changed device the user is not stored; the user picks between rebinding
                    // the account and leaving the screen.
                    if(login.isChangedDevice()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                        dialog.setTitle(getString(R.string.error));
                        dialog.setMessage(getString(R.string.change_device));
                        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading(true);
                                // Captured before changeDevice so that the request, and any retry
                                // from onRequestFail, sends this login's user ID.
                                mUserIDToChange = login.getUserID();
                                changeDevice();
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel leaves the screen with the overlay still hidden.
                                onBackPressed();
                            }
                        });
                        dialog.show();
                    } else {
                        // Name, ID and email are overwritten from the response and the user is
                        // marked logged in.
                        DataManager.getSingleton().getUser().setName(login.getUserName());
                        DataManager.getSingleton().getUser().setUserID(login.getUserID());
                        DataManager.getSingleton().getUser().setEmail(login.getUserEmail());
                        DataManager.getSingleton().getUser().setLogged(true);
                        // Pro status can only be upgraded here: locally pro with a server false
                        // stays pro, and locally not pro with a server true becomes pro.
                        if(!DataManager.getSingleton().getUser().isPro()) {
                            DataManager.getSingleton().getUser().setPro(login.isPro());
                        }

                        // Persists the updated user before the route cleanup and downloads start.
                        DataManager.getSingleton().saveData(getSharedPreferences("NATURAPPS-DATA", MODE_PRIVATE));

                        // Only routes for the current language are listed. When the list is null,
                        // the database and the bought-route map are left untouched.
                        ArrayList<Route> routesInDevice = NaturappsDBHelper.getSingleton().requestRoutesInDeviceForLanguage(DataManager.getSingleton().getLang());

                        //Eliminar las rutas anteriores
                        if(routesInDevice != null) {
                            // Each route is removed in turn; a failure is printed and the loop
                            // goes on. After the loop, all database data and the previous user's
                            // bought-route map are cleared.
                            for (Route r : routesInDevice) {
                                try {
                                    RouteFunctions.removeRoute(r);
                                } catch (NaturappsException e) {
                                    e.printStackTrace();
                                }
                            }
                            //Borrar los datos de la BB.DD de las rutas
                            NaturappsDBHelper.getSingleton().deleteAllData();

                            //Borrar las rutas pertenecientes al usuario anterior
                            DataManager.getSingleton().getBoughtRouteMap().clear();
                        }

                        //Descargar las rutas pendientes de la lista
                        if(DataManager.getSingleton().getRoutesToDownloadList() != null && !DataManager.getSingleton().getRoutesToDownloadList().isEmpty()) {
                            // The overlay stays visible while the download chain runs, and each
                            // BuyRoute result comes back into this method.
                            downloadRoutesBought();
                        } else {
                            showLoading(false);
                            goToMainActivity();
                        }
                    }
                } else if(webServiceAPI.getApiName().compareTo("buyRoute") == 0) {
                    // The head is the ID that downloadRoutesBought just sent. For example, with
                    // [5, 9], 5 is requested and removed on success, then 9 is requested, and the
                    // empty list leads to MainActivity.
                    DataManager.getSingleton().getRoutesToDownloadList().remove(0);
                    if(!DataManager.getSingleton().getRoutesToDownloadList().isEmpty()) {
                        downloadRoutesBought();
                    } else {
                        showLoading(false);
                        goToMainActivity();
                    }
                } else if(webServiceAPI.getApiName().compareTo("changeDevice") == 0) {
                    // A successful device change does not log the user in; it only hides the
                    // overlay and leaves the screen.
                    showLoading(false);
                    LoginActivity.this.onBackPressed();
                }
            }
        });
    }

    @Override
    public void onRequestFail(final WebServiceAPI webServiceAPI, final NaturappsException naturappsException) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked before the API name, so this error from any of the three requests logs
                // the user out and opens the main screen.
                if (naturappsException.getErrorCode() == NaturappsException.DEVICE_NOT_BELONG_YOU) {
                    //Logout
                    UserFunctions.logoutAndGoToMainActivity(LoginActivity.this);
                } else {
                    if(webServiceAPI.getApiName().compareTo("login") == 0) {
                        showLoading(false);
                        // A JSON error type is an answer from the server. Wrong username and wrong
                        // password share one message and other codes get a generic one, while any
                        // other type is shown as a connection error.
                        switch (naturappsException.getErrorType()) {
                            case NaturappsException.TYPE_JSON_ERROR:
                                switch (naturappsException.getErrorCode()) {
                                    case NaturappsException.WRONG_USERNAME:
                                    case NaturappsException.WRONG_PASSWORD:
                                        showAlert(getString(R.string.error),getString(R.string.wrong_user_pass));
                                        break;
                                    default:
                                        showAlert(getString(R.string.error),getString(R.string.error_text));
                                        break;
                                }
                                break;
                            default:
                                showAlert(getString(R.string.conection_error),getString(R.string.conection_error_text));
                                break;
                        }
                    } else if(webServiceAPI.getApiName().compareTo("buyRoute") == 0) {
                        // A failed download leaves its ID at the head of the list, so Retry sends
                        // the same route again.
                        showLoading(false);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                        dialog.setTitle(getString(R.string.error));
                        dialog.setMessage(getString(R.string.updating_error));
                        dialog.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading(true);
                                downloadRoutesBought();
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Skip drops every pending ID, not only the one that failed,
                                // before going to the main screen.
                                DataManager.getSingleton().getRoutesToDownloadList().clear();
                                goToMainActivity();
                            }
                        });
                        dialog.show();
                    } else if(webServiceAPI.getApiName().compareTo("changeDevice") == 0) {
                        // Retry repeats the request with the mUserIDToChange already stored;
                        // Cancel leaves the screen.
                        showLoading(false);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                        dialog.setTitle(getString(R.string.conection_error));
                        dialog.setMessage(getString(R.string.conection_error_text));
                        dialog.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading(true);
                                changeDevice();
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity.this.onBackPressed();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
    }

    //+---------------------------------------------------------------+
    //|                           METHODS                             |
    //+---------------------------------------------------------------+
    private void goToMainActivity() {
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
        // finish() closes this screen so Back does not return to it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * An informational dialog whose OK button only dismisses it.
     */
    private void showAlert(String title,String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.ok), null);
        dialog.show();
    }

    /**
     * Posted to the UI thread so click handlers and callbacks can both call it; a visible overlay
     * always goes with disabled inputs, and a hidden one with enabled inputs.
     */
    private void showLoading(final boolean showed) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(showed ? View.VISIBLE : View.INVISIBLE);
                enableButtons(!showed);
            }
        });
    }

    /**
     * Every interactive control is toggled together, so no input stays usable while a request is
     * in flight.
     */
    private void enableButtons(boolean enabled) {
        mNaturappsBT.setEnabled(enabled);
        okButton.setEnabled(enabled);
        passwordLost.setEnabled(enabled);
        userEmail.setEnabled(enabled);
        userPassword.setEnabled(enabled);
    }

    //+---------------------------------------------------------------+
    //|                         REQUESTS                              |
    //+---------------------------------------------------------------+

    private void downloadRoutesBought() {
        // Reads only the head of the list and does not remove it; removal happens in
        // onRequestSuccess. Callers reach this point only with a non-empty list.
        DataManager data = DataManager.getSingleton();
        long id = data.getRoutesToDownloadList().get(0);

        // Long.MIN_VALUE marks the absence of a user ID; without one, the BuyRoute overload that
        // takes no user ID is used.
        if(data.getUser().getUserID() != Long.MIN_VALUE) {
            new BuyRoute().request(OpenUDID_manager.getOpenUDID()
                    , DataManager.getSingleton().getMasterID()
                    , data.getUser().getUserID()
                    , id
                    , data.getUser().getTapjoyPoints()
                    , data.getLang()
                    , LoginActivity.this);
        } else {
            //No hay usuario
            new BuyRoute().request(OpenUDID_manager.getOpenUDID()
                            , DataManager.getSingleton().getMasterID()
                            , id
                            , data.getUser().getTapjoyPoints()
                            , data.getLang()
                            , LoginActivity.this);
        }
    }

    private void changeDevice() {
        DataManager data = DataManager.getSingleton();
        // Uses the same Long.MIN_VALUE marker: without a user ID from the login, the ChangeDevice
        // overload that takes no user ID is sent.
        if(mUserIDToChange == Long.MIN_VALUE) {
            new ChangeDevice().request(OpenUDID_manager.getOpenUDID()
                    , DataManager.getSingleton().getMasterID()
                    , data.getLang()
                    , LoginActivity.this);
        } else {
            new ChangeDevice().request(OpenUDID_manager.getOpenUDID()
                    , DataManager.getSingleton().getMasterID()
                    , mUserIDToChange
                    , data.getLang()
                    , LoginActivity.this);
        }
    }
}
