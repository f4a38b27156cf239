/*
 * Wraps a user-account SOAP web service for an Android client: login, sign-up, profile, photo and
 * password changes, driver rating and push-token registration. Each public method starts a new
 * AsyncTask subclass. Its doInBackground builds a SOAP 1.1 request from named string properties,
 * posts it to the shared URL and returns the reply as text, or the sentinel "SOAP" if anything
 * throws. Its onPostExecute maps the reply codes to toasts and, on success, usually restarts
 * MainActivity as the only screen in a fresh task. All tasks share the enclosing instance's ctx,
 * act and pDialog fields, and passwords are sent as hex SHA-1 digests.
 */
package cl.zensavia.cliente.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.RegistrationIntentService;
import cl.zensavia.cliente.activities.MainActivity;
import cl.zensavia.cliente.utils.Config;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Keeps no request state of its own, because each call captures its arguments inside the task it
 * creates, so one instance can serve several calls in turn.
 */
public class webserviceUser {

    /**
     * Used as the parent of progress dialogs, as the source for starting activities and services,
     * and as the screen finished after success. Every task except changeGoogleCodeA dereferences
     * it.
     */
    public Activity act = null;
    /**
     * Used for toasts and passed to the Config calls after login or sign-up.
     */
    public Context ctx = null;
    /**
     * One WSDL endpoint for every task. Operations are told apart only by the SOAP action and
     * method name each task sets.
     */
    private static final String URL = "https://www.ws.example/WSapp/WSUsers?wsdl";
    /**
     * Namespace of every request element. Each task's SOAP_ACTION is this string followed by its
     * METHOD_NAME.
     */
    private static final String NAMESPACE = "http://zensavia_webservice/";
    /**
     * Each task's onPreExecute replaces this field and its onPostExecute dismisses it. Because the
     * field is shared, a task closes whatever dialog it holds at that moment, so one call on an
     * instance should finish before the next one starts.
     */
    public ProgressDialog pDialog = null;


    /**
     * Both references are stored as given, with no checks. A null act only fails later, inside a
     * task's UI callbacks.
     */
    public webserviceUser(Context _ctx, Activity _act) {
        this.ctx = _ctx;
        this.act = _act;
    }

    /**
     * The outcome shows only through toasts, saved preferences and navigation, never as a return
     * value. A new task object is made on every call because an AsyncTask instance can execute
     * only once.
     */
    public void LoginUser(String usuario, String passw) {
        new LoginUserA().execute(usuario, passw);
    }

    /**
     * The argument order must match the params indexes that InsertUserA reads. Swapping two
     * strings here silently sends each under the other's property name.
     */
    public void InsertUser(String name, String apellido, String telefono, String Direccion, String Rut, String pass, String email, String tipo) {
        new InsertUserA().execute(name, apellido, telefono, Direccion, Rut, pass, email, tipo);
    }

    /**
     * Fire-and-forget: the task shows no dialog and ignores the reply, so a failure here is never
     * reported to the user.
     */
    public void changeGoogleCode(String id_cliente, String googlecode) {
        new changeGoogleCodeA().execute(id_cliente, googlecode);
    }

    /**
     * The id_usuario argument goes out under the property name "id_cliente".
     */
    public void UpdateUsuario(String nombre, String apellido, String telefono, String direccion, String id_usuario) {
        new UpdateUsuarioA().execute(nombre, apellido, telefono, direccion, id_usuario);
    }

    /**
     * The id comes first and the photo second, the order in which UpdateFotoA reads them. The
     * photo string is passed through unchanged.
     */
    public void UpdateFoto(String id_usuario, String foto) {
        new UpdateFotoA().execute(id_usuario, foto);
    }


    /**
     * The new password comes first and the old one second. Both are hashed on the worker thread
     * before sending.
     */
    public void UpdatePass(String pass_nuevo, String pass_old, String id_usuario) {
        new UpdatePassA().execute(pass_nuevo, pass_old, id_usuario);
    }

    /**
     * The driver id and the rating are both sent as strings, exactly as given.
     */
    public void calificar(String id_conductor, String calificacion) {
        new calificarA().execute(id_conductor, calificacion);
    }


    /**
     * Rating task: the replies "err" and "no" count as failures. Any other reply takes the success
     * path and returns to MainActivity.
     */
    public class calificarA extends AsyncTask<String, String, String> {
        private static final String SOAP_ACTION = "http://zensavia_webservice/calificarConductor";
        private static final String METHOD_NAME = "calificarConductor";
        String id_conductor;
        String calificacion;
        String result;


        /**
         * Runs on the UI thread before the request. The dialog cannot be cancelled, so the user is
         * blocked until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Enviando Calificación ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. The params arrive from calificar in the order driver id,
            // then rating.
            id_conductor = params[0];
            calificacion = params[1];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo propInfo = new PropertyInfo();
            propInfo.name = "id_conductor";
            propInfo.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo5 = new PropertyInfo();
            propInfo5.name = "calificacion";
            propInfo5.type = PropertyInfo.STRING_CLASS;


            request.addProperty(propInfo, id_conductor);
            request.addProperty(propInfo5, calificacion);

            // Builds a SOAP 1.1 envelope whose body is the request object built above.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(URL);
            try {
                transporte.call(SOAP_ACTION, envelope);
                // The cast expects the reply body to be a single primitive. A complex reply makes
                // the cast throw, and a null reply throws on toString. Both land in the catch
                // below exactly like a network failure.
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result=resultsRequestSOAP.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // "SOAP" is a local sentinel meaning no usable reply was obtained, which is why
                // every onPostExecute tests for it first.
                result = "SOAP";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("SOAP")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Error de conexión", Toast.LENGTH_LONG).show();
            } else if (result.equals("err") || result.equals("no")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Ha ocurrido un error. Vuelta a intentar", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(ctx, "Calificación enviada correctamente", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
                Intent i = new Intent(act, MainActivity.class);
                // setFlags replaces any earlier flags with CLEAR_TOP, then addFlags ORs in
                // NEW_TASK and CLEAR_TASK. Together they clear the current task, so MainActivity
                // becomes its only activity.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(i);
                act.finish();

            }
        }

    }

    /**
     * Password change task. "err" is a general failure, "error_pass" means the current password
     * was rejected, and every other reply counts as success.
     */
    public class UpdatePassA extends AsyncTask<String, String, String> {

        private static final String SOAP_ACTION = "http://zensavia_webservice/updatePassCliente";
        private static final String METHOD_NAME = "updatePassCliente";
        String pass_nuevo;
        String pass_old;
        String id_usuario;
        String result;


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Cambiando Password ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The params order is new password, old password, user id, as passed by UpdatePass.
            pass_nuevo = params[0];
            pass_old = params[1];
            id_usuario = params[2];

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo propInfo = new PropertyInfo();
            propInfo.name = "pass_nuevo";
            propInfo.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo1 = new PropertyInfo();
            propInfo1.name = "pass_old";
            propInfo1.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo5 = new PropertyInfo();
            // The user id is sent under the property name "id_cliente".
            propInfo5.name = "id_cliente";
            propInfo5.type = PropertyInfo.STRING_CLASS;


            // DigestUtils.sha1 yields 20 bytes and Hex.encodeHex writes each byte as two lowercase
            // hex digits. Both passwords therefore travel as 40-character strings, never as typed.
            request.addProperty(propInfo, new String(Hex.encodeHex(DigestUtils.sha1(pass_nuevo))));
            request.addProperty(propInfo1, new String(Hex.encodeHex(DigestUtils.sha1(pass_old))));
            request.addProperty(propInfo5, id_usuario);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(URL);
            try {
                transporte.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result=resultsRequestSOAP.toString();

            } catch (Exception e) {
                e.printStackTrace();
                result = "SOAP";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("SOAP")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Error de conexión", Toast.LENGTH_LONG).show();
            } else if (result.equals("err")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Ha ocurrido un error. Vuelta a intentar", Toast.LENGTH_LONG).show();
            } else if (result.equals("error_pass")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Password incorrecta. Vuelta a intentar", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(ctx, "Password actualizada correctamente", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
                Intent i = new Intent(act, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(i);
                act.finish();

            }
        }

    }

    /**
     * Photo update task. The replies "err" and "no" are failures, and anything else counts as
     * success and restarts MainActivity.
     */
    public class UpdateFotoA extends AsyncTask<String, String, String> {

        private static final String SOAP_ACTION = "http://zensavia_webservice/changeFotoCliente";
        private static final String METHOD_NAME = "changeFotoCliente";
        String id_cliente;
        String foto;
        String result;


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Actualizando foto ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            id_cliente = params[0];
            foto = params[1];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo propInfo = new PropertyInfo();
            propInfo.name = "foto";
            propInfo.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo5 = new PropertyInfo();
            propInfo5.name = "id_cliente";
            propInfo5.type = PropertyInfo.STRING_CLASS;


            // Properties are added photo first, then id, which is the reverse of the order the
            // params arrive in.
            request.addProperty(propInfo, foto);
            request.addProperty(propInfo5, id_cliente);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(URL);
            try {
                transporte.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result=resultsRequestSOAP.toString();

            } catch (Exception e) {
                e.printStackTrace();
                result = "SOAP";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("SOAP")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Error de conexión", Toast.LENGTH_LONG).show();
            } else if (result.equals("err") || result.equals("no")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Ha ocurrido un error. Vuelta a intentar", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(ctx, "Foto actualizada correctamente", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
                Intent i = new Intent(act, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(i);
                act.finish();

            }
        }


    }

    /**
     * Profile update task. Only "err" is a failure code here, so every other reply, "no" included,
     * takes the success path.
     */
    public class UpdateUsuarioA extends AsyncTask<String, String, String> {

        private static final String SOAP_ACTION = "http://zensavia_webservice/updateCliente";
        private static final String METHOD_NAME = "updateCliente";
        String nombre;
        String apellido;
        String telefono;
        String direccion;
        String id_usuario;
        String result;


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Actualizando usuario ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            nombre = params[0];
            apellido = params[1];
            telefono = params[2];
            direccion = params[3];
            id_usuario = params[4];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The local names differ from the wire names: nombre goes out as "nombres", apellido
            // as "apellidos", direccion as "dir_particular" and id_usuario as "id_cliente".
            PropertyInfo propInfo = new PropertyInfo();
            propInfo.name = "nombres";
            propInfo.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo1 = new PropertyInfo();
            propInfo1.name = "apellidos";
            propInfo1.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo2 = new PropertyInfo();
            propInfo2.name = "telefono";
            propInfo2.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo3 = new PropertyInfo();
            propInfo3.name = "dir_particular";
            propInfo3.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo5 = new PropertyInfo();
            propInfo5.name = "id_cliente";
            propInfo5.type = PropertyInfo.STRING_CLASS;


            request.addProperty(propInfo, nombre);
            request.addProperty(propInfo1, apellido);
            request.addProperty(propInfo2, telefono);
            request.addProperty(propInfo3, direccion);
            request.addProperty(propInfo5, id_usuario);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(URL);
            try {
                transporte.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result=resultsRequestSOAP.toString();

            } catch (Exception e) {
                e.printStackTrace();
                result = "SOAP";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("SOAP")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Error de conexión", Toast.LENGTH_LONG).show();
            } else if (result.equals("err")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Ha ocurrido un error. Vuelta a intentar", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(ctx, "Usuario actualizado correctamente", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
                Intent i = new Intent(act, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(i);
                act.finish();

            }
        }


    }

    /**
     * Sends a push token for a client. With no dialog and an empty onPostExecute, it never touches
     * act, and its reply, even "SOAP", is dropped.
     */
    public class changeGoogleCodeA extends AsyncTask<String, String, String>{
        private static final String SOAP_ACTION = "http://zensavia_webservice/changeGoogleCodeCliente";
        private static final String METHOD_NAME = "changeGoogleCodeCliente";
        String id_cliente;
        String google_code;
        String result;
        @Override
        protected void onPreExecute(){

        }
        @Override
        protected String doInBackground(String... params){
            id_cliente=params[0];
            // "nodevice" is sent as is; real tokens get the "OSA" prefix
            if(params[1].equals("nodevice")){
                google_code=params[1];
            }else{
                // For example, a token "abc123" is sent as "OSAabc123".
                google_code="OSA"+params[1];
            }
            SoapObject request=new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo propInfo=new PropertyInfo();
            propInfo.name="id_cliente";
            propInfo.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo1=new PropertyInfo();
            propInfo1.name="googlecode";
            propInfo1.type=PropertyInfo.STRING_CLASS;
            request.addProperty(propInfo, id_cliente);
            request.addProperty(propInfo1, google_code);
            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte=new HttpTransportSE(URL);
            try{
                transporte.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result=resultsRequestSOAP.toString();
            } catch(Exception e){
                e.printStackTrace();
                result="SOAP";
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result){

        }
    }
    /**
     * Sign-up task. A reply other than "SOAP", "err" or "email" is taken to be the new user's id
     * and saved as such.
     */
    public class InsertUserA extends AsyncTask<String, String, String> {
        String name;
        String apellido;
        String telefono;
        String Direccion;
        String Rut;
        String pass;
        String email;
        String tipo;
        private static final String SOAP_ACTION = "http://zensavia_webservice/insertUser";
        private static final String METHOD_NAME = "insertUser";

        String result;


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Creando nuevo usuario");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            // All eight params must be present, in the order InsertUser passes them.
            name = params[0];
            apellido = params[1];
            telefono = params[2];
            Direccion = params[3];
            Rut = params[4];
            pass = params[5];
            email = params[6];
            tipo = params[7];

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);


            PropertyInfo propInfo = new PropertyInfo();
            propInfo.name = "name";
            propInfo.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo1 = new PropertyInfo();
            propInfo1.name = "apellido";
            propInfo1.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo2 = new PropertyInfo();
            propInfo2.name = "telefono";
            propInfo2.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo3 = new PropertyInfo();
            propInfo3.name = "direccion";
            propInfo3.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo4 = new PropertyInfo();
            propInfo4.name = "rut";
            propInfo4.type = PropertyInfo.STRING_CLASS;


            PropertyInfo propInfo5 = new PropertyInfo();
            propInfo5.name = "pass";
            propInfo5.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo6 = new PropertyInfo();
            propInfo6.name = "email";
            propInfo6.type = PropertyInfo.STRING_CLASS;

            PropertyInfo propInfo7 = new PropertyInfo();
            propInfo7.name = "tipo";
            propInfo7.type = PropertyInfo.STRING_CLASS;

            request.addProperty(propInfo, name);
            request.addProperty(propInfo1, apellido);
            request.addProperty(propInfo2, telefono);
            request.addProperty(propInfo3, Direccion);
            request.addProperty(propInfo4, Rut);
            // Only the password is hashed. The other seven values, Rut and email included, are
            // sent as typed.
            request.addProperty(propInfo5, new String(Hex.encodeHex(DigestUtils.sha1(pass))));
            request.addProperty(propInfo6, email);
            request.addProperty(propInfo7, tipo);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(URL);
            try {
                transporte.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result=resultsRequestSOAP.toString();

            } catch (Exception e) {

                e.printStackTrace();
                result = "SOAP";

            }


            return result;


        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed once before branching, so every outcome closes it before any
            // toast or navigation.
            pDialog.dismiss();
            if (result.equals("SOAP")) {
                Toast.makeText(ctx, "Error de conexión", Toast.LENGTH_LONG).show();

            } else if (result.equals("err")) {

                Toast.makeText(ctx, "Error al crear el usuario", Toast.LENGTH_LONG).show();

            } else if(result.equals("email")) {

                // The toast marks "email" as the reply for an address that is already registered.
                Toast.makeText(ctx, "Email ya existente", Toast.LENGTH_LONG).show();

            }else{
                // Starts RegistrationIntentService on every successful sign-up, as the login task
                // also does.
                Intent intent = new Intent(act, RegistrationIntentService.class);
                act.startService(intent);

                // Saves to the private "preferencias" file: the reply as id_usuario, "1" as
                // login_usuario, and the phone typed at sign-up rather than one from the server.
                // commit writes synchronously, so the values are stored before
                // Config.updateClienteRegistro runs.
                SharedPreferences shared = act.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("id_usuario", result);
                editor.putString("login_usuario", "1");
                editor.putString("telefono_usuario",telefono);
                editor.commit();
                Config.updateClienteRegistro(act,ctx);
                Toast.makeText(ctx, "Se ha creado correctamente su cuenta", Toast.LENGTH_LONG).show();
                Intent i=new Intent(act,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(i);
                // overridePendingTransition must follow startActivity for these animations to
                // apply to this transition.
                act.overridePendingTransition(R.anim.open_next, R.anim.close_main);
                act.finish();


            }

        }


    }

    /**
     * Login task. "no" means an unknown user and "dis" a wrong password. Any other reply is parsed
     * as an id and a phone joined by an underscore.
     */
    public class LoginUserA extends AsyncTask<String, String, String> {
        String email;
        String pass;
        private static final String SOAP_ACTION = "http://zensavia_webservice/loginUser";
        private static final String METHOD_NAME = "loginUser";

        String result;


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Realizando autenticación");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {

            email = params[0];
            pass = params[1];

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo propInfo = new PropertyInfo();
            propInfo.name = "email";
            propInfo.type = PropertyInfo.STRING_CLASS;
            PropertyInfo propInfo1 = new PropertyInfo();
            propInfo1.name = "pass";
            propInfo1.type = PropertyInfo.STRING_CLASS;


            request.addProperty(propInfo, email);
            // The email is sent as typed, and the password is hashed the same way InsertUserA
            // hashes it at sign-up.
            request.addProperty(propInfo1, new String(Hex.encodeHex(DigestUtils.sha1(pass))));


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(URL);
            try {
                transporte.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result=resultsRequestSOAP.toString();

            } catch (Exception e) {

                e.printStackTrace();
                result = "SOAP";

            }


            return result;


        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("SOAP")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Error de conexión", Toast.LENGTH_LONG).show();

            } else if (result.equals("no")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Usuario no existe", Toast.LENGTH_LONG).show();

            } else if (result.equals("dis")) {
                pDialog.dismiss();
                Toast.makeText(ctx, "Password incorrecta", Toast.LENGTH_LONG).show();

            } else {

                // response is "<id_usuario>_<telefono>"
                String cad[];
                // For example, "57_912345678" gives cad[0] = "57" and cad[1] = "912345678". Any
                // further underscore-separated pieces are ignored.
                cad = result.split("_");

                SharedPreferences shared = act.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                // A missing saved id reads as "", so a device with no saved id takes this branch.
                // It also runs when a different account logs in, which overwrites the saved id and
                // phone.
                if (!(cad[0].equals(shared.getString("id_usuario", "")))) {
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("id_usuario", cad[0]);
                    editor.putString("telefono_usuario", cad[1]);
                    editor.putString("login_usuario", "1");
                    editor.commit();
                    Intent intent = new Intent(act, RegistrationIntentService.class);
                    act.startService(intent);
                    Config.updateClienteRegistro(act,ctx);

                }else{
                    // Same account as the saved one: only the login flag is rewritten, and
                    // Config.updateCliente runs instead of updateClienteRegistro.
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("login_usuario", "1");
                    editor.commit();
                    Intent intent = new Intent(act, RegistrationIntentService.class);
                    act.startService(intent);
                    Config.updateCliente(act,ctx);
                }

                // Handler() binds to the current thread's looper, which in onPostExecute is the
                // main thread, so run() executes on the UI thread 3000 ms later. The dialog stays
                // up during the wait. This start sets no clear-task flags, so the calling activity
                // goes away only through finish().
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        pDialog.dismiss();
                        Intent i = new Intent(act, MainActivity.class);
                        act.startActivity(i);
                        act.overridePendingTransition(R.anim.open_next, R.anim.close_main);
                        act.finish();

                    }
                }, 3000);

            }

        }


    }


}
