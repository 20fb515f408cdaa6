/*
 * Static helpers for Android screens and SOAP calls. They build loading and alert dialogs, convert
 * dates between text patterns, and run time and date pickers that read and write an EditText. They
 * also copy print header and footer lines from JSON into EncabezadoImpresion, set up ksoap2
 * envelopes and transports, and swap number separators. The class has no fields, so no state is
 * shared between calls. The date picker writes dd/MM/yyyy text, which is the pattern
 * convertStringInDate parses back into a Date.
 */
package util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelmeria.cloud.R;

import java.net.Proxy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import model.EncabezadoImpresion;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every member except getMenuBottomView is static and is called through the class name;
 * getMenuBottomView needs a Helper instance.
 */
public class Helper  extends Activity {



    /**
     * Returns the dialog without showing it, so the caller must call show() and later dismiss()
     * it. Because it is not cancelable, the back key cannot close it.
     */
    public static ProgressDialog createProgressBar(Context context){
        ProgressDialog loading = new ProgressDialog(context);
        loading.setCancelable(false);
        loading.setMessage("Cargando...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setProgress(0);
        loading.setMax(100);

        return loading;
    }

    /**
     * Unlike createProgressBar, each sweetAlert method shows its dialog at once and keeps no
     * reference to it.
     */
    public static void sweetAlertError(Context context, String mensaje){
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("Oops...");
        pDialog.setContentText(mensaje);
        pDialog.show();
    }

    public static void sweetAlertWarning(Context context, String mensaje){
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("Alerta!");
        pDialog.setContentText(mensaje);
        pDialog.show();
    }

    public static void sweetAlertSuccess(Context context, String mensaje){
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("Excelente!");
        pDialog.setContentText(mensaje);
        pDialog.show();
    }

    /**
     * Writes the day first. formatFechaForFirebird writes the month first, so the same date with
     * day 5 and month 3 gives "05/03/…" here and "03/05/…" there.
     */
    public static String formatFecha(Date fecha){
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy"); // the format of your date
        String fechaFormat = simpleDateformat.format(fecha);

        return fechaFormat;

    }

    public static String formatFechaForFirebird(Date fecha){
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MM/dd/yyyy"); // the format of your date
        String fechaFormat = simpleDateformat.format(fecha);

        return fechaFormat;

    }

    /**
     * Calendar carries the overflow into the month and year, so adding 3 days to the 30th of a
     * 31-day month lands on the 2nd of the next month. A negative dias moves the date backwards.
     */
    public static Date sumarDiasEnFecha(Date fecha, int dias){
        Calendar calendar = Calendar.getInstance();  // Creas un calendario
        calendar.setTime(fecha);
        calendar.add(Calendar.DAY_OF_YEAR,dias); // Le sumas la cantidad de dias que recibas
        return calendar.getTime(); // Devuelves la nueva fecha
    }

    /**
     * Returns null when the text does not match dd/MM/yyyy, so callers must null-check the result.
     */
    public static Date convertStringInDate(String fecha){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            date = formatter.parse(fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        return date;
    }

    public static Date convertStringInDate2(String fecha){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date date;
        try {
            date = formatter.parse(fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        return date;
    }

    /**
     * With a two-digit "yy" year, SimpleDateFormat places the century so the date falls within 80
     * years before and 20 years after the time the formatter was created.
     */
    public static Date convertStringInDate3(String fecha){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
        Date date;
        try {
            date = formatter.parse(fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Parses with the first pattern and re-formats with the second. On a parse failure it returns
     * an empty string instead of null. For example, "2024/01/31" read with "yyyy/MM/dd" and
     * written with "dd/MM/yyyy" gives "31/01/2024".
     */
    public static String convertFormatString(String dateInitial, String originalFormat, String formatToConvert){
        SimpleDateFormat formatter = new SimpleDateFormat(originalFormat);
        SimpleDateFormat formatter2 = new SimpleDateFormat(formatToConvert);
        Date fecha;
        String dateFormat= "";
        try {
            fecha = formatter.parse(dateInitial);   //parse input
            dateFormat = formatter2.format(fecha.getTime()); //format output
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormat;
    }

    /**
     * The picker starts at 00:00 when the field is empty. Otherwise the field must hold "H:M"
     * text, because a value without a colon or with non-numeric parts throws here.
     */
    public static void showTimePickerDialog(Context context, final EditText et){
        Integer hour = 0;
        Integer minute = 0;
        String hora = et.getText().toString();
        if (!hora.equals("")){
            String[] parts = hora.split(":");
            hour = Integer.valueOf(parts[0]);
            minute = Integer.valueOf(parts[1]);
        }

       TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String colocoCeroHora = "";
                String colocoCeroMinuto = "";

                String tiempo01;
                String tiempo02 = String.valueOf(selectedHour);
                String tiempo03 = String.valueOf(selectedMinute);;

                // The hour and minute are each padded to two digits, so choosing 9 and 5 writes
                // "09:05". This matches the "HH:mm" text that this method parses when it opens
                // again.
                if ( selectedHour < 10)
                {
                    colocoCeroHora = "0";
                    tiempo01 = colocoCeroHora+tiempo02;
                }
                else {
                    tiempo01 = tiempo02;
                }

                if ( selectedMinute < 10)
                {
                    colocoCeroMinuto = "0";
                    tiempo01 = tiempo01+":"+colocoCeroMinuto+tiempo03;
                }
                else{
                    tiempo01 = tiempo01+":"+tiempo03;
                }

                et.setText(tiempo01);
            }
        }, hour, minute, true);
        mTimePicker.show();
    }

    public static void showDatePickerDialog(Context context, final EditText et){
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        // The month is made 1-based here to match the field text. The dialog constructor below
        // takes a 0-based month, which is why mMonth is passed as mMonth - 1.
        int mMonth = c.get(Calendar.MONTH)+1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        String cadena = et.getText().toString();

        // A non-empty field must be dd/MM/yyyy, because the three parts override today's date.
        // Text with fewer than three slash-separated parts, or with non-numeric parts, throws.
        if(!cadena.isEmpty())
        {
            String[] palabras =  cadena.split( "/" );
            mDay =  Integer.valueOf( palabras[ 0 ] );
            mMonth = Integer.valueOf( palabras[ 1 ] );
            mYear = Integer.valueOf( palabras[ 2 ] );
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picker reports a 0-based month, so adding 1 makes the month 1-based.
                        // For example, day 7 with month index 2 is written as "07/03/…".
                        monthOfYear = monthOfYear+1;
                        String colocoCeroDia = "";
                        String colocoCeroMes = "";
                        String colocoCeroAño = "";

                        String fecha02 = String.valueOf(year);
                        String fecha03 = String.valueOf(monthOfYear);
                        String fecha04 = String.valueOf(dayOfMonth);

                        // This adds only a single leading zero, so a year below 10 becomes two
                        // digits, not four.
                        if ( year < 10)
                        {
                            colocoCeroAño = "0";
                            fecha02 = colocoCeroAño+fecha02;
                        }

                        if ( monthOfYear < 10)
                        {
                            colocoCeroMes = "0";
                            fecha03 = colocoCeroMes+fecha03;
                        }

                        if ( dayOfMonth < 10)
                        {
                            colocoCeroDia = "0";
                            fecha04 = colocoCeroDia+fecha04;
                        }

                        et.setText(fecha04 + "/"
                                + (fecha03 ) + "/" + fecha02);
                    }



                }, mYear, mMonth -1, mDay);
        datePickerDialog.show();

    }


    /**
     * A null listener on the positive button leaves the default behaviour, which closes the
     * dialog. Because it is not cancelable, that button is the only way out.
     */
    public static void showAlertPermisoDenegado(Context context){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Permiso Denegado");
        alertDialogBuilder
                .setMessage("No posee los permisos para este modulo")
                .setCancelable(false)
                .setPositiveButton("Aceptar",null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The layout passed as view must contain bottomNavView_Bar. A checkedItem of -1 leaves the
     * selection as it is; any other value is the 0-based index of the item to mark as checked.
     */
    public BottomNavigationView getMenuBottomView(Context context, int checkedItem, View view){
        BottomNavigationView navView = (BottomNavigationView) view.findViewById(R.id.bottomNavView_Bar);

        BottomNavigationViewHelper.disableShiftMode(navView);
        Menu menu = navView.getMenu();
        if(checkedItem != -1){
            MenuItem menuItem = menu.getItem(checkedItem);
            menuItem.setChecked(true);
        }

        return navView;
    }

    /**
     * optString returns an empty string for a missing key, so absent lines become blank instead of
     * null. This invoice version fills five header lines and twelve footer lines.
     */
    public static EncabezadoImpresion getEncabezadoFactura(JSONObject jsonObject){
        EncabezadoImpresion enc = new EncabezadoImpresion();
        enc.encab1 = jsonObject.optString("ENCAB1");
        enc.encab2 = jsonObject.optString("ENCAB2");
        enc.encab3 = jsonObject.optString("ENCAB3");
        enc.encab4 = jsonObject.optString("ENCAB4");
        enc.encab5 = jsonObject.optString("ENCAB5");
        enc.pie1 = jsonObject.optString("PIE1");
        enc.pie2 = jsonObject.optString("PIE2");
        enc.pie3 = jsonObject.optString("PIE3");
        enc.pie4 = jsonObject.optString("PIE4");
        enc.pie5 = jsonObject.optString("PIE5");
        enc.pie6 = jsonObject.optString("PIE6");
        enc.pie7 = jsonObject.optString("PIE7");
        enc.pie8 = jsonObject.optString("PIE8");
        enc.pie9 = jsonObject.optString("PIE9");
        enc.pie10 = jsonObject.optString("PIE10");
        enc.pie11 = jsonObject.optString("PIE11");
        enc.pie12 = jsonObject.optString("PIE12");
        return enc;
    }

    /**
     * The order version copies only five header lines and four footer lines, so pie5 to pie12 keep
     * whatever value EncabezadoImpresion starts with.
     */
    public static EncabezadoImpresion getEncabezadoPedido(JSONObject jsonObject){
        EncabezadoImpresion enc = new EncabezadoImpresion();
        enc.encab1 = jsonObject.optString("ENCAB1");
        enc.encab2 = jsonObject.optString("ENCAB2");
        enc.encab3 = jsonObject.optString("ENCAB3");
        enc.encab4 = jsonObject.optString("ENCAB4");
        enc.encab5 = jsonObject.optString("ENCAB5");
        enc.pie1 = jsonObject.optString("PIE1");
        enc.pie2 = jsonObject.optString("PIE2");
        enc.pie3 = jsonObject.optString("PIE3");
        enc.pie4 = jsonObject.optString("PIE4");
        return enc;
    }

    /**
     * Builds a SOAP 1.1 envelope with dotNet set and implicitTypes on, which leaves type
     * attributes out of the serialized parameters. The request becomes the outgoing body, so it
     * must be fully filled before the call.
     */
    public static SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject request){
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setAddAdornments (false);
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        return envelope;
    }

    /**
     * Bypasses any system proxy and uses a timeout of 70000 ms, which is 70 seconds. The custom
     * XML version tag replaces the prologue that the transport writes before the envelope.
     */
    public static HttpTransportSE getHttpTransportSE(String url  ){
        HttpTransportSE httpTransportSE = new HttpTransportSE(Proxy.NO_PROXY, url, 70000 );
        httpTransportSE.setXmlVersionTag("<!--?xml version=\"1.0\" encoding=\"UTF-8\" ?-->");
        return httpTransportSE;
    }

    /**
     * Turns display text into dot-decimal text, so "1.234,56" becomes "1234.56". The dots must be
     * removed before the commas become dots; the other order would also delete the decimal
     * separator.
     */
    public static String removeFormatVisualTns(String value){
        return value.replace(".", "").replace(",", ".");
    }

    public static String addFormatVisualTns(String value){
        // The inverse of removeFormatVisualTns: dots and commas trade places, so "1,234.56" gives
        // "1.234,56". A placeholder keeps the new commas from turning back into dots.
        return value.replace(".", "#").replace(",", ".").replace("#", ",");
    }

}
