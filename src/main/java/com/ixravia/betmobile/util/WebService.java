/*
 * Calls a SOAP web service method on a background thread and then hands control back through an
 * optional callback. Callers build a WebService with a namespace and a method name, add named
 * parameters, set a Runnable and call executar. The worker thread runs chamarWebService, which
 * stores either the primitive response or an error message on the instance, and then runs the
 * callback. The callback is the place to read getResultado and getErrorString, since only the
 * worker writes those fields, and it does so before the callback is dispatched. Each request
 * carries six SOAP header elements holding the session token and device details. It is posted to
 * the app's API URL with its pin, through an HTTP proxy when the app's proxy settings turn one on.
 */
package com.ixravia.betmobile.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ixravia.betmobile.Main;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebService {
	//definição de variaveis
	protected String namespace;
	/**
	 * Joined to the namespace to form the SOAP action, and used as the name of the request
	 * element.
	 */
	private final String methodName;
	private Runnable metodoCallBack;
	/**
	 * Stays null until a call returns a response, and getResultado turns null into an empty
	 * string.
	 */
	private SoapPrimitive resultString;
	/**
	 * Starts empty and is written only when a call throws, so an empty value means no exception
	 * has been caught yet.
	 */
	private String errorString = "";
	/**
	 * Parameters stay in the order they were added and are copied into the request in that same
	 * order.
	 */
	private final Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
	
	//metodos publicos
	public WebService(String namespace, String methodName)  {
		this.namespace = namespace;
		this.methodName = methodName;
	}
	
	public void addProperty(String idName, Object value) {
	    PropertyInfo pi = new PropertyInfo();
	    pi.setName(idName);
	    // A null value has no class to read, so it gets the generic object type; otherwise the
	    // runtime class is used, for example Integer for a boxed 5.
	    pi.setType(
	    		value == null 
	    		? PropertyInfo.OBJECT_CLASS 
	    		: value.getClass()
	    );
	    pi.setValue(value);
	    addProperty(pi);
	}
	
	private void addProperty(PropertyInfo pi){
		this.properties.addElement(pi);
	}
	
	public void setMetodoCallBack(Runnable metodoCallBack){
	    this.metodoCallBack = metodoCallBack;
	}

	/**
	 * Returns an empty string both before any call finishes and after a failed call, so check
	 * getErrorString to tell those apart from an empty reply.
	 */
	public String getResultado(){
		if (resultString == null) {
			return "";
		} else {
		    return resultString.toString();
		}
	}
	
	public String getErrorString(){
		return this.errorString;
	}
	
	/**
	 * Returns at once, and every call starts a new thread, so results arrive only through the
	 * callback.
	 */
	public void executar(Context ctx) {
	    Thread hilo = new Thread(new AsyncCallWS(this, ctx));
	    hilo.start();
	}
	
	//metodos privados
	private static class AsyncCallWS implements Runnable {
		private final WebService webService;
		private final Context context;
		
		AsyncCallWS(WebService webService, Context ctx) {
		    this.webService = webService;
		    this.context = ctx;
		}
		
		public void run() {
		    this.webService.chamarWebService();
		    if (this.webService.metodoCallBack != null){
		    	// A non-null context must be an Activity, because it is cast so the callback can
		    	// run on the UI thread; with null, the callback runs on this worker thread.
		    	if (context != null){
		    		((Activity) context).runOnUiThread(this.webService.metodoCallBack);
		    	} else {
		    		this.webService.metodoCallBack.run();
		    	}
		    }
		}
	}
	
	private void chamarWebService() { 	  
		try { 	
			//definir acao
			String SOAP_ACTION = namespace + methodName;
		  	//define o objeto da requisicao
			SoapObject soapObject = new SoapObject(namespace, methodName);
			//verificar se tem parametros 
			if (this.properties.size() > 0) {
				//adicionar parametros ao objeto
				for (int i = 0; i < properties.size(); i++) {
					// SoapObject keeps the order in which properties are added, so the request
					// parameters follow the caller's order.
					soapObject.addProperty(properties.get(i));
				}
			}		
		    //define versao do envelope 	
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110); 	
			// Turns on ksoap2's .NET-style serialization of the envelope.
			soapEnvelope.dotNet = true;
			
			// One slot for each header element built below, and each index from 0 to 5 is filled
			// exactly once.
			Element[] header = new Element[6];
			
			//adicionar token
			Element eToken = new Element();
			eToken.setName("token");
			eToken.setNamespace(constantes.NAMESPACE);
			eToken.addChild(Node.TEXT, variaveis.usrToken);
			header[0] = eToken;
			
			//adicionar modelo
			Element eMarca = new Element();
			eMarca.setName("machine_model");
			eMarca.setNamespace(constantes.NAMESPACE);
			eMarca.addChild(Node.TEXT, Build.MODEL);
			header[1] = eMarca;
			
			//adicionar serial
			Element eSerial = new Element();
			eSerial.setName("machine_serial");
			eSerial.setNamespace(constantes.NAMESPACE);
			eSerial.addChild(Node.TEXT, Build.SERIAL);
			header[2] = eSerial;

			//adicionar fabricante
			Element eFabricante = new Element();
			eFabricante.setName("machine_manufacturer");
			eFabricante.setNamespace(constantes.NAMESPACE);
			eFabricante.addChild(Node.TEXT, Build.MANUFACTURER);
			header[3] = eFabricante;

			//adicionar android secure id
			if (variaveis.android_id == null) {
				// Replaces null with an empty string so the header element is still sent, with
				// empty text.
				variaveis.android_id = "";
			}
			Element eAndroidSecureId = new Element();
			eAndroidSecureId.setName("machine_android_secure_id");
			eAndroidSecureId.setNamespace(constantes.NAMESPACE);
			eAndroidSecureId.addChild(Node.TEXT, variaveis.android_id);
			header[4] = eAndroidSecureId;
			
			//adicionar debug
			Element eDebug = new Element();
			eDebug.setName("machine_debug");
			eDebug.setNamespace(constantes.NAMESPACE);
			// The debug flag is sent as its string form, such as "true".
			eDebug.addChild(Node.TEXT, String.valueOf(variaveis.debug));
			header[5] = eDebug;
			
			//adiciona header no soap da requisição
			soapEnvelope.headerOut = header;

			//adicionar parametros SOAP
			soapEnvelope.bodyIn = soapObject; 	
			// The same SoapObject is set as the outgoing body.
			soapEnvelope.setOutputSoapObject(soapObject);
			
		    //instancia a classe do transporte HTTP para chamada ao WS	
			Main app =  Main.getInstance();
			HttpTransportSE ht;
			//verifica se tem proxy
			if (app.getProxy().use_proxy) {
				Proxy proxy = new  Proxy(Proxy.Type.HTTP, new InetSocketAddress(app.getProxy().proxy_host, app.getProxy().proxy_port));
				// The endpoint is the API URL followed by "api?pin=" and the pin, with a 30000 ms
				// timeout; the branch below builds the same URL without a proxy.
				ht = new HttpTransportSE(proxy, app.getApiUrl() + "api?pin=" + app.getPin(), 30000);
			} else {
				ht = new HttpTransportSE(app.getApiUrl() + "api?pin=" + app.getPin(), 30000);	
			}
			// The close header and keepAlive=false stop connection reuse, and the system property
			// applies to the whole process, not just this request.
			ht.getServiceConnection().setRequestProperty("Connection", "close"); 
			System.setProperty("http.keepAlive", "false" );			
		  	//realiza a chamada do WS 	
			ht.call(SOAP_ACTION, soapEnvelope);
			// The cast expects a primitive response, so a complex response throws and ends up in
			// the generic catch below.
			resultString = (SoapPrimitive)soapEnvelope.getResponse(); 	
		} catch (SSLHandshakeException ex){
			// SSL handshake failures get a fixed message, while any other exception stores its own
			// message, which may be null.
			this.errorString =  "Erro de conex\u00e3o SSL";
			ex.printStackTrace();
		} catch (Exception e) {
			this.errorString =  e.getMessage();
			e.printStackTrace();
		}
	}
}
