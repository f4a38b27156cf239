/*
 * Shows the signed-in client's profile by fetching their record from a SOAP user service and
 * rendering it. onCreateView inflates the layout once, shows a round placeholder avatar and starts
 * getDataUserA with the "id_usuario" value stored in the "preferencias" shared preferences. The
 * task's background step stores the parsed record in the shared field v and returns a status
 * string. onPostExecute either fills in the name, trip count and photo from v, or shows a toast
 * and restarts MainActivity in a cleared task. The edit button reads the same field v to pass the
 * current values to EditActivity.
 */
package cl.zensavia.cliente.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.activities.EditActivity;
import cl.zensavia.cliente.activities.MainActivity;
import cl.zensavia.cliente.models.data_usuario;
import cl.zensavia.cliente.utils.RoundImage;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PerfilFragment extends Fragment{
/**
 * Endpoint and namespace used to build the request in getDataUserA.
 */
private static final String URL = "https://www.ridesapp.example/WSservice/WSUsers?wsdl";
private static final String NAMESPACE = "http://zensavia_webservice/";
/**
 * Created in onPreExecute and dismissed in every onPostExecute branch except the early return.
 */
public ProgressDialog pDialog;
/**
 * Record written by the background task and read by onPostExecute and by the edit button listener.
 */
data_usuario v;
/**
 * Cached root view, kept for the fragment's lifetime so the layout is inflated and the request is
 * sent only once per instance.
 */
private View view;
Button editar;
ImageView image;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
}   

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

    // On later calls the cached view is detached from its old parent before it is returned;
    // ViewGroup.addView throws IllegalStateException for a view that still has a parent.
    if (view != null) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
    }
    else{
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_perfil, container, false);
        editar = (Button)view.findViewById(R.id.editarp);
        
        SharedPreferences prefs=getActivity().getSharedPreferences("preferencias",
                Context.MODE_PRIVATE);  
        
        image = (ImageView)view.findViewById(R.id.imageView1) ;
        // The drawable is a placeholder that stays in place unless the service returns a photo.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.yo);
        RoundImage roundedImage = new RoundImage(bm);
        image.setImageDrawable(roundedImage);    
        
        // getString returns the empty string when no id is stored, and that value is sent as the
        // client id.
        new getDataUserA().execute(prefs.getString("id_usuario",""));
        
        editar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// The editor receives the current name, phone, address and surnames as extras, and
				// the host activity is finished after the editor is launched.
				Intent i = new Intent(getActivity(), EditActivity.class);
				i.putExtra("nombres",v.getNombres());
				i.putExtra("telefono",v.getTelefono());
				i.putExtra("direccion",v.getDireccion());
				i.putExtra("apellidos",v.getApellidos());
				startActivity(i);
				getActivity().finish();
			}
        	
        	});
    }
    return view;
}

@Override
public void onSaveInstanceState(Bundle savedInstanceState) {

	super.onSaveInstanceState(savedInstanceState);	
}

/**
 * Runs the profile request off the main thread and reports "OK" or "SOAP" to onPostExecute, which
 * branches on that string.
 */
public class getDataUserA extends AsyncTask<String,String,String> {
	
	private static final String METHOD_NAME = "getDataCliente";
	private static final String SOAP_ACTION = "http://WSpilotospinok_webservice/getDataCliente";
	String id_cliente;
	String result;
	
	@Override
	protected void onPreExecute(){
	    // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
	    pDialog = new ProgressDialog(getActivity());
	    pDialog.setMessage("Obteniendo información del cliente...");
	    pDialog.setIndeterminate(false);
	    pDialog.setCancelable(false);
	    pDialog.show(); 
	}
		
	@Override
	protected String doInBackground(String... params) {
		
		// params[0] is the id passed to execute() in onCreateView.
		id_cliente = params[0];
			
		//Build the request object
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// The id is sent as a single string parameter named id_cliente.
		PropertyInfo propInfo = new PropertyInfo();
		//Set Name
		propInfo.name = "id_cliente";
		//Set Type
		propInfo.type = PropertyInfo.STRING_CLASS;
		
		request.addProperty(propInfo,id_cliente);
		// The request uses a SOAP 1.1 envelope.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE se = new HttpTransportSE(URL);
		
		try {
			// Any exception in the call, the casts or the property reads below ends in the catch
			// block, and the task returns "SOAP".
			se.call(SOAP_ACTION, envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// Each top-level property is one record, and each pass overwrites v. With three
			// records v ends up holding the third; with none, v keeps its previous value, which is
			// null on the first run.
			int count = resultsRequestSOAP.getPropertyCount();
			
			for(int i = 0; i <count; i++)
			{
				SoapObject result = (SoapObject)resultsRequestSOAP.getProperty(i);
				// Fields are read by position, so the indexes must match the service's property
				// order. A record with fewer than eight properties makes getProperty throw.
				v = new data_usuario(result.getProperty(4).toString(),result.getProperty(5).toString(),result.getProperty(0).toString(),result.getProperty(6).toString(),result.getProperty(2).toString(),result.getProperty(7).toString(),result.getProperty(3).toString(),result.getProperty(1).toString());
			}
			
			// "OK" is set only after every record has been parsed.
			result = "OK";
		} catch (Exception e) {
			result = "SOAP";
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result){
		
		// A fragment that left its activity meanwhile has nowhere to show the answer.
		if (getActivity() == null)
			return;

		// The connection-failure path dismisses the dialog, shows a toast and sends the user back
		// to MainActivity.
		if (result.equals("SOAP")) {
			pDialog.dismiss();
			Toast.makeText(getActivity().getApplicationContext(),"Error de conexión.", Toast.LENGTH_LONG).show();
			Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
			// setFlags replaces any flags and addFlags adds to them, so the final set is
			// CLEAR_TOP, NEW_TASK and CLEAR_TASK. CLEAR_TASK takes effect only together with
			// NEW_TASK, and MainActivity becomes the root of an emptied task.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(
			Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getActivity().startActivity(i);
			getActivity().finish();
		}
		
		else if(result.equals("OK")){
			
			// An answer with no record, or a record whose id is "no", is unusable and handled like a
			// connection error.
			if(v == null || v.getId().equals("no")){
				pDialog.dismiss();
				Toast.makeText(getActivity().getApplicationContext(), "Ha ocurrido un problema. Vuelva a intentar.", Toast.LENGTH_LONG).show();
				Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getActivity().startActivity(i);		
				getActivity().finish();
			}
			else{
				pDialog.dismiss();
				// The name is shown in upper case and the trip count gets a suffix, so a count of
				// 12 displays as "12 VIAJES".
				TextView nombre = (TextView) view.findViewById(R.id.nombrep);
				nombre.setText(v.getNombres().toUpperCase());
				TextView viajes = (TextView) view.findViewById(R.id.viajesp);
				viajes.setText(v.getViajes()+" VIAJES");
				
				// A photo value of "no" keeps the placeholder. Any other value is treated as
				// Base64 image bytes, decoded and shown as a round image.
				if(!v.getFoto().equals("no")){
					byte[] decodedString = Base64.decode(v.getFoto(), Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length); 
					RoundImage roundedImage1 = new RoundImage(decodedByte);
				    image.setImageDrawable(roundedImage1);
				}
			}
		}
	}
}

} //end class
