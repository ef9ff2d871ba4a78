/*
 * Loads ad settings in the background into static BGSet fields, from a chartboost.xml file kept
 * under the app's data directory. When that directory does not exist yet, it is created and the
 * caller's input stream is copied into the file. Otherwise a query URL is built from device data,
 * the UTC date and an MD5-based code, and the response is downloaded over the file. Both paths end
 * in a SAX parse, where the SaxXml handler and the outer class share NowQName to route each
 * element's text to a BGSet field.
 */
package com.misavo.gameboard;

import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChartBoostManager extends AsyncTask<Object, Void, Object>{
	
	private URL url;
	private String FilePath=null;
	private File chartboost_file=null,chartboost_xml=null;
	private FileOutputStream file_os=null;
	
	//Ad settings request data.
	private String Android_Id=null;
	private String Device=null;
	private String Android_Version=null;
	private int Android_Interface=1;
	private String App_Language=null;
	private String App=null;
	private String App_Version="1.0";
	private String Date=null;
	private String ScreenSize=null;
	private int net=1;
	private int action=1;
	private int purchase=0;
	private String code=null;
	private String url_str=null;
	/**
	 * Empty until the first start tag, so text before any element matches no setting.
	 */
	private String NowQName="";
	private String package_name=null;
	/**
	 * Copied into Android_Id by doInBackground, which CreateHttpUrl reads.
	 */
	private String android_id=null;
	private InputStream my_chartboost=null;
	
	/**
	 * Only stores the arguments. request_cb_action is sent as the action query value.
	 */
	public ChartBoostManager(String package_name,String android_id,InputStream my_chartboost,int request_cb_action){
		this.package_name=package_name;
		this.android_id=android_id;
		this.my_chartboost=my_chartboost;
		action=request_cb_action;
	}
	
	private void CreateHttpUrl(){
		
		Device=Build.DEVICE;
		Android_Version=Build.VERSION.SDK;
		App_Language=Locale.getDefault().getLanguage();
		App=package_name+".android";
		 
		 
		 
		 // A fixed prefix joined to Android_Id. If Android_Id were not yet set, the text "null"
		 // would be hashed instead.
		 char[] saltedChars = ("SALT_PLACEHOLDER"+Android_Id).toCharArray() ;
		 byte[] saltedBytes = new byte[saltedChars.length] ;
		 MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} 
		// The cast keeps only the low 8 bits of each char.
		for (int n = 0; n < saltedChars.length; n++) saltedBytes[n] = (byte)saltedChars[n];
		  
		 // Request code: hex MD5 of salt plus device id.
		 byte[] md5Bytes = md5.digest(saltedBytes);
		 StringBuffer hexCode = new StringBuffer();
		 // An MD5 digest is 16 bytes, so this yields 32 hex characters.
		 for (int i = 0; i < md5Bytes.length && i<16; i++) {
		     int bt = md5Bytes[i] & 0xFF;
		     // Pads to two digits per byte, so 0x0a becomes "0a" rather than "a".
		     if (bt < 0x10) hexCode.append("0");
		     hexCode.append(Integer.toHexString(bt));

		 }
		 code=hexCode.toString();
		 ScreenSize=BGSet.ScreenWidth+"x"+BGSet.ScreenHeight; 
		 
		 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		 long ltime=System.currentTimeMillis();
		 // Formats in GMT so the day string is the same whatever the device's zone.
		 sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		 Date=sdf.format(ltime);
		 
		 // Joins every field above into a GET query string.
		 url_str=" http://www.adconfig.example/api/get.php?id="+Android_Id
		 		+"&uid="+Android_Id+"&device="+Device+"&ios="+Android_Version
		 		+"&interface="+Android_Interface+"&language="+App_Language+"&app="+App+"&version="
		 		+App_Version+"&code="+code+"&time="+Date+"&action="+action+"&net="+net+
		 		"&screensize="+ScreenSize+"&purchased="+purchase;
		 
	}
	
	private void ReadAdSettings(){
		
		try { 
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// No external entities from the downloaded file.
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    SAXParser saxParser = saxParserFactory.newSAXParser();
		    // The handler writes straight into BGSet. Values set before a parse error stay set,
		    // because exceptions are only printed.
		    saxParser.parse(chartboost_xml, new SaxXml());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	   
	}

	
	private void HttpDownLoadURL(String url_str){
		  // Any exception is swallowed, so doInBackground goes on to parse whatever the file then
		  // holds.
		  try {
			  
			  url = new URL(url_str);
			  HttpURLConnection urlcon=(HttpURLConnection) url.openConnection();
			  
			  InputStream fileis = urlcon.getInputStream();
			  // Replaces the previous contents of chartboost.xml, read in 1 KB chunks.
			  file_os=new FileOutputStream(chartboost_xml);
	          byte[] buffer = new byte[1024];
	          while (true) {
	              int count = fileis.read (buffer);
	              if (count == -1)
	                  break;	
	              
	              file_os.write(buffer,0,count);
	          }

	          fileis.close();
	          file_os.flush();
	          file_os.close();
	          
			  } catch (Exception e) { 
				  
			  } 
	}
	
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// The path is built from the package name rather than asked of a Context.
		FilePath="/data/data/"+package_name+"/chartboost";
		App=package_name;
		// Must happen before CreateHttpUrl, which hashes and sends Android_Id.
		Android_Id=android_id;
		chartboost_file=new File(FilePath);
		// Only the directory is checked. If the directory exists but the file does not, the
		// download path is taken.
		if(chartboost_file.exists()==false){
			// First run: copy the bundled settings file.
			chartboost_file.mkdir();
			chartboost_xml=new File(FilePath,"chartboost.xml");
			if(chartboost_xml.exists()==false){
				
				try { 
					chartboost_xml.createNewFile();
					file_os=new FileOutputStream(chartboost_xml);
					int count=0;
					byte[] buffer=new byte[1024];
					while((count=my_chartboost.read(buffer))!=-1){
						 file_os.write(buffer,0,count);
					 }
					// Closes the stream the caller passed in, so it can't be reused.
					my_chartboost.close();
					file_os.flush();
					file_os.close();
				} catch (IOException e) { 
					e.printStackTrace();
				} 
			}
		}
		else{
			chartboost_xml=new File(FilePath,"chartboost.xml");
			// Builds url_str, which the next call needs.
			CreateHttpUrl();
			HttpDownLoadURL(url_str);
		}
		
		// Runs on both paths, so bundled and downloaded settings go through the same handler.
		ReadAdSettings();
		return null;
	}

	
	class SaxXml extends DefaultHandler{
		 
		@Override
		public void endDocument() throws SAXException { 
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException { 
			super.endElement(uri, localName, qName);
			// Text after an element's end (line breaks, indentation) belongs to no setting.
			NowQName="";
		}

		@Override
		public void startDocument() throws SAXException { 
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException { 
			super.startElement(uri, localName, qName, attributes);
			// Remembers the open element so characters() knows which setting the text belongs to.
			NowQName=qName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException { 
			super.characters(ch, start, length);
			// SAX may deliver one text node in several calls, and each piece is applied on its
			// own.
			String attr=new String(ch,start,length);
			
			try{
			 if(NowQName.equals("FAIL")){ 
                 // Seconds to milliseconds: "30" becomes 30000.
                 BGSet.AdMobe_Fail_Request_Time=Integer.parseInt(attr)*1000;
			 }else if(NowQName.equals("SUCCESSFUL")){ 
                 BGSet.AdMobe_Success_Request_Time=Integer.parseInt(attr)*1000;
			 }else if(NowQName.equals("ID")){ 
				 BGSet.AdMobe_Id=attr;
			 }else if(NowQName.equals("STATUS")){ 
				 BGSet.AdStatus=attr;
			 }else if(NowQName.equals("CHARTBOOSTID")){
				 BGSet.ChartBoost_ID=attr;
			 }else if(NowQName.equals("CHARTBOOSTSIGNATURE")){
				 BGSet.ChartBoost_Signature=attr;
			 }
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
