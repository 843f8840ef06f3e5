/*
 * Lets the user submit a coupon code to the PromotionCode web service and reports the outcome in
 * alert dialogs. Tapping accept checks that the field is not empty, shows a loading overlay that
 * disables the controls, and sends the request with or without the user ID, with this activity as
 * listener. The success and failure callbacks run their UI work on the UI thread and hide the
 * overlay. They then award the returned points and go back, log out, or show an error.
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
import com.altevel.naturapps.businessLayer.webServices.PromotionCode;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.altevel.naturapps.utils.Functions;
import com.altevel.naturapps.utils.TypefacesManager;
import com.altevel.naturapps.utils.UserFunctions;

public class ExchangeCouponActivity extends BaseActivity implements IWebServiceAPIListener {

    /**
     * These controls are kept as fields so enableButtons can toggle all three while a request is
     * pending.
     */
    private Button mNaturappsBT;
    private EditText mCouponCode;
    /**
     * Loading overlay, shown and hidden only through showLoading.
     */
    private RelativeLayout mLoading;
    private ImageButton mAcceptBT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_coupon_activity);

        //Obtenemos la fuente
        Typeface lightFont = TypefacesManager.get("fonts/AdventPro-Light.ttf");
        mNaturappsBT = (Button) findViewById(R.id.naturapps_button_ECA);
        mNaturappsBT.setTypeface(lightFont);
        mNaturappsBT.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent mainActivity = new Intent(ExchangeCouponActivity.this, MainActivity.class);
                        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ExchangeCouponActivity.this.startActivity(mainActivity);
                        ExchangeCouponActivity.this.finish();
                    }
                }
        );
        TextView couponTitleText = (TextView) findViewById(R.id.coupon_title_ECA);
        couponTitleText.setTypeface(lightFont);
        mCouponCode = (EditText) findViewById(R.id.coupon_code_ECA);
        mCouponCode.setTypeface(lightFont);
        mAcceptBT = (ImageButton) findViewById(R.id.coupon_BT_ECA);
        // Submitting an empty field only shows an alert. Otherwise the controls stay disabled
        // until one of the request callbacks calls showLoading(false).
        mAcceptBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ocultamos el teclado
                Functions.hideKeyboard(ExchangeCouponActivity.this);
                //Comprobamos que se ha introducido un codigo y lo enviamos.
                if(mCouponCode.getText().length() > 0) {
                    //Desabilitamos los botones y mostramos la barra de progresso.
                    showLoading(true);
                    //Se crea la llamada web
                    DataManager data = DataManager.getSingleton();
                    // A user ID of Long.MIN_VALUE selects the request overload without a user ID.
                    // Any other value is sent along with the code.
                    if(data.getUser().getUserID() == Long.MIN_VALUE) {
                        //Se crea la llamada web
                        new PromotionCode().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), mCouponCode.getText().toString(), data.getLang(), ExchangeCouponActivity.this);
                    } else {
                        //Se crea la llamada web
                        new PromotionCode().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), data.getUser().getUserID(), mCouponCode.getText().toString(), data.getLang(), ExchangeCouponActivity.this);
                    }
                } else {
                    showAlert(getString(R.string.ups), getString(R.string.coupon_empty), null);
                }
            }
        });
        //Barra de carga
        mLoading = (RelativeLayout) findViewById(R.id.loading_ECA);
    }

    @Override
    public void onRequestSuccess(final WebServiceAPI webServiceAPI) {
        // The work is wrapped in runOnUiThread, so the callback may arrive on any thread. After
        // the field is cleared, the cast assumes the finished call is the PromotionCode request
        // sent above, and the points it reports are awarded through TapjoyManager.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Ocultamos la rotacion de carga y activamos los botones
                showLoading(false);
                //Limpiamos el codigo introducido
                mCouponCode.setText("");
                //Agregamos al tapjoy los puntos conseguidos
                TapjoyManager.getSingleton().awardTapjoyPoints(((PromotionCode)webServiceAPI).getPoints());
                //Sacamos alerta
                showAlert(getString(R.string.ok), getString(R.string.correct_coupon), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming the success alert leaves this screen.
                        ExchangeCouponActivity.this.onBackPressed();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestFail(WebServiceAPI webServiceAPI, final NaturappsException naturappsException) {
        // The overlay is hidden first in every branch, then the error is sorted by type and code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Ocultamos la rotacion de carga y activamos los botones
                showLoading(false);
                //Analizamos la excepcion
                switch(naturappsException.getErrorType()) {
                    case NaturappsException.TYPE_JSON_ERROR:
                        // A device-ownership error logs the user out and returns without showing
                        // any alert.
                        if(naturappsException.getErrorCode() == NaturappsException.DEVICE_NOT_BELONG_YOU) {
                            //Nos salimos del modo de usuario y vamos a la actividad principal
                            UserFunctions.logoutAndGoToMainActivity(ExchangeCouponActivity.this);
                            //Salimos del proceso
                            return;
                        } else if(naturappsException.getErrorCode() == NaturappsException.CODE_NOT_AVAILABLE) {
                            //Cupon introducido no corresto
                            showAlert(getString(R.string.ups), getString(R.string.invalid_coupon), null);
                            // Only the unavailable-code case breaks here, so any other JSON error
                            // code falls through to default.
                            break;
                        }
                    default:
                        // This branch is reached by JSON errors that fall through, which show the
                        // server's message, and by every other error type, which shows a generic
                        // connection alert. For example, a JSON error with an unlisted code shows
                        // getErrorMessage().
                        if(naturappsException.getErrorType() == NaturappsException.TYPE_JSON_ERROR) {
                            showAlert(getString(R.string.ups), naturappsException.getErrorMessage(), null);
                        } else {
                            showAlert(getString(R.string.conection_error), getString(R.string.conection_error_text), null);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The controls are enabled
     * exactly when the overlay is hidden.
     */
    private void showLoading(final boolean showed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.setVisibility(showed ? View.VISIBLE : View.INVISIBLE);
                enableButtons(!showed);
            }
        });
    }

    private void enableButtons(boolean enable) {
        mNaturappsBT.setEnabled(enable);
        mCouponCode.setEnabled(enable);
        mAcceptBT.setEnabled(enable);
    }

    /**
     * With a null listener, tapping OK just closes the dialog.
     */
    private void showAlert(String title, String message, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ExchangeCouponActivity.this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.ok), onClickListener);
        alert.show();
    }

}
