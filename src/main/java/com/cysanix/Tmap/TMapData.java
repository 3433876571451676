/*
 * Wraps a set of HTTPS map web-service calls: reverse geocoding, keyword and around-point POI
 * searches, business category lists, route polylines, full route documents and a time-predicted
 * car route. Most operations come in pairs: a blocking method that returns or throws, and a
 * callback method that does the same work on a new thread and hands the result to a listener. GET
 * requests are built by getHttps, with the key and parameters in the query. Route requests go
 * through postHttps with a form-encoded body, and the time-predicted route posts a JSON body built
 * by the toJSON helpers. Every reply is parsed into a DOM, and getContentFromNode pulls single
 * text values out of each repeated element. The only instance state is baseUrl, which prefixes
 * every request, while initSslContext resets the process-wide default socket factory before each
 * connection object is created.
 */
package com.cysanix.Tmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The only field is baseUrl, which no method changes. Each callback method starts its own Thread
 * and calls its listener on that thread, not on the caller's thread, so listeners that touch UI or
 * shared data must switch threads themselves.
 */
public class TMapData 
{
	/**
	 * Chooses the route endpoint in findPathDataWithType and findPathDataAllType. CAR_PATH posts
	 * to routes, PEDESTRIAN_PATH to routes/pedestrian and BICYCLE_PATH to routes/bicycle.
	 */
	public enum TMapPathType {
		CAR_PATH,
		PEDESTRIAN_PATH,
		BICYCLE_PATH
	};
	
	/**
	 * Receives the polyline built from a route reply. It is called on the worker thread of
	 * findPathData or findPathDataWithType, and only when the reply was read and parsed without an
	 * exception.
	 */
	public interface FindPathDataListenerCallback {
		void onFindPathData(TMapPolyLine polyLine);
	}
	
	/**
	 * Receives the whole parsed route reply from findPathDataAll or findPathDataAllType, on their
	 * worker thread. Reading the route out of the DOM is left to the listener.
	 */
	public interface FindPathDataAllListenerCallback {
		void onFindPathDataAll(Document doc);
	}
	
	/**
	 * Receives around-point results. Both callers pass null when no connection object could be
	 * created or when the reply held no poi element, so the list is never empty when it is not
	 * null.
	 */
	public interface FindAroundNamePOIListenerCallback{
		void onFindAroundNamePOI(ArrayList<TMapPOIItem> poiItem);
	}
	
	/**
	 * Receives title search results. The list may be empty. Only the counted variant passes null,
	 * and it does so when no connection object could be created.
	 */
	public interface FindTitlePOIListenerCallback{
		void onFindTitlePOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * Receives address search results. Both callers pass null when no connection object could be
	 * created and an empty list when the reply had no poi element.
	 */
	public interface FindAddressPOIListenerCallback{
		void onFindAddressPOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * Receives keyword search results. Both callers always pass the list they built, so it may be
	 * empty but is never null.
	 */
	public interface FindAllPOIListenerCallback{
		void onFindAllPOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * Receives the fullAddress text. It is null when no connection object was created or when the
	 * matched element had no text, and it keeps its initial value when the reply had no
	 * addressInfo element.
	 */
	public interface ConvertGPSToAddressListenerCallback{
		void onConvertToGPSToAddress(String strAddress);
	}
	
	/**
	 * Receives one BizCategory per bizCategory element in the reply, in document order. The list
	 * may be empty.
	 */
	public interface BizCategoryListenerCallback {
		void onGetBizCategory(ArrayList<BizCategory> bizCategories);
	}
	
	/**
	 * Every endpoint path below is appended directly to this prefix with no separator, so it must
	 * keep its trailing slash.
	 */
	private String baseUrl = "https://apis.skplanetx.com/tmap/";
	
	
	/**
	 * Blocking reverse geocode: puts the coordinates into a GET query, parses the XML reply and
	 * returns the fullAddress text. It returns null only when getHttps could not create the
	 * connection object. An HTTP error status or unreadable XML propagates as IOException or
	 * SAXException.
	 */
	public String convertGpsToAddress(double lat, double lon) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		String Address = "";
		// Double.toString can produce exponent form, so 0.0001 becomes "1.0E-4". Form encoding
		// leaves letters, digits, '.' and '-' unchanged, so the value is sent exactly as
		// Double.toString wrote it.
		String strLat = URLEncoder.encode(Double.toString(lat), "UTF-8");
		String strLon = URLEncoder.encode(Double.toString(lon), "UTF-8");
		StringBuilder uri = new StringBuilder();
		
		uri.append(this.baseUrl);
		uri.append("geo/reversegeocoding?coordType=WGS84GEO&addressType=A02&version=1&appKey="+TMapView.ApiKey);
		uri.append("&lat=").append(strLat);
		uri.append("&lon=").append(strLon);
		// Both timeouts are in milliseconds. openConnection does not contact the server, so no
		// traffic happens until getInputStream below.
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		if(null != https) {
			DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// getInputStream sends the request and waits for the reply. An HTTP error status
			// surfaces here as an IOException, before any parsing starts.
			InputStream is = https.getInputStream();
			// No charset is given, so the reader decodes the reply with the platform default
			// charset.
			InputStreamReader ir = new InputStreamReader(is);
			try {
				Document doc = dom.parse(new InputSource(ir));
				NodeList list = doc.getElementsByTagName("addressInfo");
				// Each addressInfo element overwrites the previous value, so with several elements
				// the last one wins. With none, the address keeps its initial value.
				for (int i = 0; i < list.getLength(); i++) {
					Element item = (Element)list.item(i);
					Address = getContentFromNode(item, "fullAddress");
				}

			} finally {
				// These closes run whether parse succeeds or throws, so the reply stream is
				// released before any exception leaves the method.
				if(null != is) {
					MapUtils.closeStream(is);
				}
				if(null != ir){
					MapUtils.closeStream(ir);
				}
			}
		} else {
			return null;
		}
		return Address;
	}
	
	/**
	 * Runs the same reverse geocode on a new thread and passes the result to addressListener on
	 * that thread. Any exception, from encoding through parsing, ends the thread without calling
	 * the listener. A caller that waits for the callback therefore gets nothing on failure and
	 * needs its own timeout.
	 */
	public void convertGpsToAddress(final double lat, final double lon, final ConvertGPSToAddressListenerCallback addressListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					String Address = "";
					String strLat = URLEncoder.encode(Double.toString(lat), "UTF-8");
					String strLon = URLEncoder.encode(Double.toString(lon), "UTF-8");
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					uri.append("geo/reversegeocoding?coordType=WGS84GEO&addressType=A02&version=1&appKey="+TMapView.ApiKey);
					uri.append("&lat=").append(strLat);
					uri.append("&lon=").append(strLon);
					// The connect and read timeouts of 5000 ms each bound how long this worker
					// thread blocks on the network.
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					if(null != https) {
						DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputStream is = https.getInputStream();
						InputStreamReader ir = new InputStreamReader(is);
						try {
							Document doc = dom.parse(new InputSource(ir));
							NodeList list = doc.getElementsByTagName("addressInfo");
							for (int i = 0; i < list.getLength(); i++) {
								Element item = (Element)list.item(i);
								Address = getContentFromNode(item, "fullAddress");
							}
						
						} finally {
							if(null != is) {
								MapUtils.closeStream(is);
							}
							if(null != ir){
								MapUtils.closeStream(ir);
							}
						}
					} else {
						// A missing connection object is still reported to the listener, as a null
						// address.
						Address = null;
					}
					addressListener.onConvertToGPSToAddress(Address);
				} catch(SAXException e) {
					return;
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Keyword search using the service's default result count. It returns null when no connection
	 * object could be created or when the reply holds no poi element. Otherwise it returns one
	 * TMapPOIItem per poi element, in document order.
	 */
	public ArrayList<TMapPOIItem> findAllPOI(String data) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
		// URLEncoder uses form encoding, so "a b" is sent as "a+b" and non-ASCII text becomes
		// UTF-8 percent escapes. A null keyword throws NullPointerException before any request is
		// made.
		String encodedData = URLEncoder.encode(data, "UTF-8");
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
		uri.append("&searchKeyword=").append(encodedData);
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		if(null != https) {
			DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream is = https.getInputStream();
			InputStreamReader ir = new InputStreamReader(is);
			try {
				Document doc = dom.parse(new InputSource(ir));
				NodeList list = doc.getElementsByTagName("poi");
				// An empty result is reported as null, not as an empty list, so callers must check
				// for null before iterating.
				if(list.getLength() < 1) {
					allpoi = null;
				} else {
					for (int i = 0; i < list.getLength(); i++) {
						// Each field holds the text of the first element with that tag anywhere
						// below this poi element, or null when the tag is absent or empty.
						// Coordinates and distance stay as strings and are never parsed here.
						TMapPOIItem poiitem = new TMapPOIItem();
						Element item = (Element)list.item(i);
						poiitem.id						= getContentFromNode(item, "id");
						poiitem.name					= getContentFromNode(item, "name");
						poiitem.telNo					= getContentFromNode(item, "telNo");
						poiitem.frontLat				= getContentFromNode(item, "frontLat");
						poiitem.frontLon				= getContentFromNode(item, "frontLon");
						poiitem.noorLat					= getContentFromNode(item, "noorLat");
						poiitem.noorLon					= getContentFromNode(item, "noorLon");
						poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
						poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
						poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
						poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
						poiitem.firstNo					= getContentFromNode(item, "firstNo");
						poiitem.secondNo				= getContentFromNode(item, "secondNo");
						poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
						poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
						poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
						poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
						poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
						poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
						poiitem.desc					= getContentFromNode(item, "desc");
						poiitem.distance				= getContentFromNode(item, "distance");
						allpoi.add(poiitem);
					}
				}
			} finally {
				if(null != is) {
					MapUtils.closeStream(is);
				}
				if(null != ir){
					MapUtils.closeStream(ir);
				}
			}
		} else {
			// Reached only when getHttps returned null, that is, when the URL was malformed or
			// openConnection failed.
			allpoi = null;
		}

		return allpoi;
	}
	
	/**
	 * Keyword search with a count parameter clamped to the range 1 to 200. Unlike the one-argument
	 * form, zero matches give an empty list rather than null.
	 */
	public ArrayList<TMapPOIItem> findAllPOI(String data, int nSearchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
		String encodedData = URLEncoder.encode(data, "UTF-8");
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
		uri.append("&searchKeyword=").append(encodedData);
		// Clamping works as follows: a count of 0 or a negative count sends 20, 250 sends 200, and
		// 50 is sent as given.
		if(nSearchCount <= 0) {
			nSearchCount = 20;
		} else if(nSearchCount > 200) {
			nSearchCount = 200;
		}
		uri.append("&count=").append(nSearchCount);
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		
		DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = https.getInputStream();
		InputStreamReader ir = new InputStreamReader(is);
		try {
			Document doc = dom.parse(new InputSource(ir));
			NodeList list = doc.getElementsByTagName("poi");
		
			// With no poi elements the loop body never runs, and the empty list created at the
			// start is returned.
			for (int i = 0; i < list.getLength(); i++) {
				TMapPOIItem poiitem = new TMapPOIItem();
				Element item = (Element)list.item(i);
				poiitem.id						= getContentFromNode(item, "id");
				poiitem.name					= getContentFromNode(item, "name");
				poiitem.telNo					= getContentFromNode(item, "telNo");
				poiitem.frontLat				= getContentFromNode(item, "frontLat");
				poiitem.frontLon				= getContentFromNode(item, "frontLon");
				poiitem.noorLat					= getContentFromNode(item, "noorLat");
				poiitem.noorLon					= getContentFromNode(item, "noorLon");
				poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
				poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
				poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
				poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
				poiitem.firstNo					= getContentFromNode(item, "firstNo");
				poiitem.secondNo				= getContentFromNode(item, "secondNo");
				poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
				poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
				poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
				poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
				poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
				poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
				poiitem.desc					= getContentFromNode(item, "desc");
				poiitem.distance				= getContentFromNode(item, "distance");
				allpoi.add(poiitem);
			}
		
		} finally {
			// The streams are closed before allpoi is returned or before a parse exception
			// propagates.
			if(null != is) {
				MapUtils.closeStream(is);
			}
			if(null != ir){
				MapUtils.closeStream(ir);
			}
		}
		
		return allpoi;
	}
	

	/**
	 * Runs the default-count keyword search on a new thread. The listener gets the list, which is
	 * empty when nothing matched. It is not called when any step throws.
	 */
	public void findAllPOI(final String data, final FindAllPOIListenerCallback findAllPoiListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
					String encodedData = URLEncoder.encode(data, "UTF-8");
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
					uri.append("&searchKeyword=").append(encodedData);
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					
					// A new DocumentBuilder is created for each request, so parsers are never
					// shared between worker threads.
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream is = https.getInputStream();
					InputStreamReader ir = new InputStreamReader(is); 
					try {
						Document doc = dom.parse(new InputSource(ir));
						NodeList list = doc.getElementsByTagName("poi");
						for (int i = 0; i < list.getLength(); i++) {
							TMapPOIItem poiitem = new TMapPOIItem();
							Element item = (Element)list.item(i);
							poiitem.id						= getContentFromNode(item, "id");
							poiitem.name					= getContentFromNode(item, "name");
							poiitem.telNo					= getContentFromNode(item, "telNo");
							poiitem.frontLat				= getContentFromNode(item, "frontLat");
							poiitem.frontLon				= getContentFromNode(item, "frontLon");
							poiitem.noorLat					= getContentFromNode(item, "noorLat");
							poiitem.noorLon					= getContentFromNode(item, "noorLon");
							poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
							poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
							poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
							poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
							poiitem.firstNo					= getContentFromNode(item, "firstNo");
							poiitem.secondNo				= getContentFromNode(item, "secondNo");
							poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
							poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
							poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
							poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
							poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
							poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
							poiitem.desc					= getContentFromNode(item, "desc");
							poiitem.distance				= getContentFromNode(item, "distance");
							allpoi.add(poiitem);
						}
					
					} finally {
						if(null != is) {
							MapUtils.closeStream(is);
						}
						if(null != ir){
							MapUtils.closeStream(ir);
						}
					}
					// Reached only after the finally block has closed the streams, and only when
					// parsing did not throw.
					findAllPoiListener.onFindAllPOI(allpoi);
				} catch(SAXException e) {
					return;
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}

	/**
	 * Counted keyword search on a new thread. The parameter is final, so it cannot be reassigned,
	 * and the clamp is applied while the count is appended to the query.
	 */
	public void findAllPOI(final String data, final int nSearchCount, final FindAllPOIListenerCallback findAllPoiListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
					String encodedData = URLEncoder.encode(data, "UTF-8");
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
					uri.append("&searchKeyword=").append(encodedData);
					// Same bounds as the blocking form: a count below 1 sends 20, a count above
					// 200 sends 200, and anything else is sent as given.
					if(nSearchCount <= 0) {
						uri.append("&count=").append(20);
					} else if(nSearchCount > 200){
						uri.append("&count=").append(200);
					} else {
						uri.append("&count=").append(nSearchCount);
					}
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream is = https.getInputStream();
					InputStreamReader ir = new InputStreamReader(is);
					try {
						Document doc = dom.parse(new InputSource(ir));
						NodeList list = doc.getElementsByTagName("poi");
						for (int i = 0; i < list.getLength(); i++) {
							TMapPOIItem poiitem = new TMapPOIItem();
							Element item = (Element)list.item(i);
							poiitem.id						= getContentFromNode(item, "id");
							poiitem.name					= getContentFromNode(item, "name");
							poiitem.telNo					= getContentFromNode(item, "telNo");
							poiitem.frontLat				= getContentFromNode(item, "frontLat");
							poiitem.frontLon				= getContentFromNode(item, "frontLon");
							poiitem.noorLat					= getContentFromNode(item, "noorLat");
							poiitem.noorLon					= getContentFromNode(item, "noorLon");
							poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
							poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
							poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
							poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
							poiitem.firstNo					= getContentFromNode(item, "firstNo");
							poiitem.secondNo				= getContentFromNode(item, "secondNo");
							poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
							poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
							poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
							poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
							poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
							poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
							poiitem.desc					= getContentFromNode(item, "desc");
							poiitem.distance				= getContentFromNode(item, "distance");
							allpoi.add(poiitem);
						}
					
					} finally {
						if(null != is) {
							MapUtils.closeStream(is);
						}
						if(null != ir){
							MapUtils.closeStream(ir);
						}
					}
					// The listener receives an empty list, never null, when the reply has no poi
					// element.
					findAllPoiListener.onFindAllPOI(allpoi);
				} catch(SAXException e) {
					return;
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}

	/**
	 * Builds the same request URL as the one-argument findAllPOI, with searchType=all and no
	 * count. Result handling is also the same: null for a missing connection object, null for zero
	 * poi elements, otherwise the parsed list.
	 */
	public ArrayList<TMapPOIItem> findAddressPOI(String data) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
		String encodedData = URLEncoder.encode(data, "UTF-8");
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
		uri.append("&searchKeyword=").append(encodedData);
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		if(null != https) {
			DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream is = https.getInputStream();
			InputStreamReader ir = new InputStreamReader(is);
			try {
				Document doc = dom.parse(new InputSource(ir));
				NodeList list = doc.getElementsByTagName("poi");
				// As in findAllPOI, zero matches are reported as null.
				if(list.getLength() < 1) {
					allpoi = null;
				} else {
					for (int i = 0; i < list.getLength(); i++) {
						TMapPOIItem poiitem = new TMapPOIItem();
						Element item = (Element)list.item(i);
						poiitem.id						= getContentFromNode(item, "id");
						poiitem.name					= getContentFromNode(item, "name");
						poiitem.telNo					= getContentFromNode(item, "telNo");
						poiitem.frontLat				= getContentFromNode(item, "frontLat");
						poiitem.frontLon				= getContentFromNode(item, "frontLon");
						poiitem.noorLat					= getContentFromNode(item, "noorLat");
						poiitem.noorLon					= getContentFromNode(item, "noorLon");
						poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
						poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
						poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
						poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
						poiitem.firstNo					= getContentFromNode(item, "firstNo");
						poiitem.secondNo				= getContentFromNode(item, "secondNo");
						poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
						poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
						poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
						poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
						poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
						poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
						poiitem.desc					= getContentFromNode(item, "desc");
						poiitem.distance				= getContentFromNode(item, "distance");
						allpoi.add(poiitem);
					}
				}
			} finally {
				if(null != is) {
					MapUtils.closeStream(is);
				}
				if(null != ir){
					MapUtils.closeStream(ir);
				}
			}
		} else {
			// Reached when getHttps could not create a connection object; parsing is skipped
			// entirely.
			allpoi = null;
		}

		return allpoi;
	}

	/**
	 * Address search with the count clamp: 0 or less sends 20 and more than 200 sends 200. It
	 * keeps the null results for a missing connection object and for zero matches.
	 */
	public ArrayList<TMapPOIItem> findAddressPOI(String data, int nSearchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
		String encodedData = URLEncoder.encode(data, "UTF-8");
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
		uri.append("&searchKeyword=").append(encodedData);
		// For example, a count of 300 becomes 200 before it is appended, so the query always
		// carries a value from 1 to 200.
		if(nSearchCount <= 0) {
			nSearchCount = 20;
		} else if(nSearchCount > 200){
			nSearchCount = 200;
		}
		uri.append("&count=").append(nSearchCount);
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		if(null != https) {
			DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream is = https.getInputStream();
			InputStreamReader ir = new InputStreamReader(is);
			try {
				Document doc = dom.parse(new InputSource(ir));
				NodeList list = doc.getElementsByTagName("poi");
				if(list.getLength() < 1) {
					allpoi = null;
				} else {
					for (int i = 0; i < list.getLength(); i++) {
						TMapPOIItem poiitem = new TMapPOIItem();
						Element item = (Element)list.item(i);
						poiitem.id						= getContentFromNode(item, "id");
						poiitem.name					= getContentFromNode(item, "name");
						poiitem.telNo					= getContentFromNode(item, "telNo");
						poiitem.frontLat				= getContentFromNode(item, "frontLat");
						poiitem.frontLon				= getContentFromNode(item, "frontLon");
						poiitem.noorLat					= getContentFromNode(item, "noorLat");
						poiitem.noorLon					= getContentFromNode(item, "noorLon");
						poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
						poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
						poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
						poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
						poiitem.firstNo					= getContentFromNode(item, "firstNo");
						poiitem.secondNo				= getContentFromNode(item, "secondNo");
						poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
						poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
						poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
						poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
						poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
						poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
						poiitem.desc					= getContentFromNode(item, "desc");
						poiitem.distance				= getContentFromNode(item, "distance");
						allpoi.add(poiitem);
					}
				}
			} finally {
				if(null != is) {
					MapUtils.closeStream(is);
				}
				if(null != ir){
					MapUtils.closeStream(ir);
				}
			}
		} else {
			allpoi = null;
		}
		
		return allpoi;
	}
	
	/**
	 * Runs the address search on a new thread. Unlike the blocking form, zero matches reach the
	 * listener as an empty list, while a missing connection object reaches it as null.
	 */
	public void findAddressPOI(final String data, final FindAddressPOIListenerCallback findAddressPOIListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
					String encodedData = URLEncoder.encode(data, "UTF-8");
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
					uri.append("&searchKeyword=").append(encodedData);
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					if(null != https) {
						DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputStream is = https.getInputStream();
						InputStreamReader ir = new InputStreamReader(is);
						try {
							Document doc = dom.parse(new InputSource(ir));
							NodeList list = doc.getElementsByTagName("poi");
							for (int i = 0; i < list.getLength(); i++) {
								TMapPOIItem poiitem = new TMapPOIItem();
								Element item = (Element)list.item(i);
								poiitem.id						= getContentFromNode(item, "id");
								poiitem.name					= getContentFromNode(item, "name");
								poiitem.telNo					= getContentFromNode(item, "telNo");
								poiitem.frontLat				= getContentFromNode(item, "frontLat");
								poiitem.frontLon				= getContentFromNode(item, "frontLon");
								poiitem.noorLat					= getContentFromNode(item, "noorLat");
								poiitem.noorLon					= getContentFromNode(item, "noorLon");
								poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
								poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
								poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
								poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
								poiitem.firstNo					= getContentFromNode(item, "firstNo");
								poiitem.secondNo				= getContentFromNode(item, "secondNo");
								poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
								poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
								poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
								poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
								poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
								poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
								poiitem.desc					= getContentFromNode(item, "desc");
								poiitem.distance				= getContentFromNode(item, "distance");
								allpoi.add(poiitem);
							}
						
						} finally {
							if(null != is) {
								MapUtils.closeStream(is);
							}
							if(null != ir){
								MapUtils.closeStream(ir);
							}
						}
					} else {
						// Setting the list to null here, instead of returning, lets the listener
						// still be called with the null.
						allpoi = null;
					}
					findAddressPOIListener.onFindAddressPOI(allpoi);
				} catch(SAXException e) {
					return;
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Counted address search on a new thread. Parse failures are caught inside and return before
	 * the listener call. Only a completed parse, or a missing connection object reported as null,
	 * reaches the listener.
	 */
	public void findAddressPOI(final String data, final int nSearchCount, final FindAddressPOIListenerCallback findAddressPOIListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
					String encodedData = URLEncoder.encode(data, "UTF-8");
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
					uri.append("&searchKeyword=").append(encodedData);
					// The clamp is written straight into the query because nSearchCount is final:
					// 0 sends 20, 500 sends 200, and 30 sends 30.
					if(nSearchCount <= 0) {
						uri.append("&count=").append(20);
					} else if(nSearchCount > 200){
						uri.append("&count=").append(200);
					} else {
						uri.append("&count=").append(nSearchCount);
					}
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					if(null != https) {
						DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputStream is = https.getInputStream();
						InputStreamReader ir = new InputStreamReader(is);
						try {
							Document doc = dom.parse(new InputSource(ir));
							NodeList list = doc.getElementsByTagName("poi");
							for (int i = 0; i < list.getLength(); i++) {
								TMapPOIItem poiitem = new TMapPOIItem();
								Element item = (Element)list.item(i);
								poiitem.id						= getContentFromNode(item, "id");
								poiitem.name					= getContentFromNode(item, "name");
								poiitem.telNo					= getContentFromNode(item, "telNo");
								poiitem.frontLat				= getContentFromNode(item, "frontLat");
								poiitem.frontLon				= getContentFromNode(item, "frontLon");
								poiitem.noorLat					= getContentFromNode(item, "noorLat");
								poiitem.noorLon					= getContentFromNode(item, "noorLon");
								poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
								poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
								poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
								poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
								poiitem.firstNo					= getContentFromNode(item, "firstNo");
								poiitem.secondNo				= getContentFromNode(item, "secondNo");
								poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
								poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
								poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
								poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
								poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
								poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
								poiitem.desc					= getContentFromNode(item, "desc");
								poiitem.distance				= getContentFromNode(item, "distance");
								allpoi.add(poiitem);
							}
						} catch(SAXException e) {
							return;
						} catch(Exception e) {
							return;
						} finally {
							if(null != is) {
								MapUtils.closeStream(is);
							}
							if(null != ir){
								MapUtils.closeStream(ir);
							}
						}
					} else {
						allpoi = null;
					}
					// An exception thrown by the listener itself is caught by the outer handler
					// and ends the thread silently.
					findAddressPOIListener.onFindAddressPOI(allpoi);
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Title search that builds the same request as findAllPOI. It returns null only when no
	 * connection object was created. When the reply has no poi element it returns an empty list.
	 */
	public ArrayList<TMapPOIItem> findTitlePOI(String data) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
		String encodedData = URLEncoder.encode(data, "UTF-8");
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
		uri.append("&searchKeyword=").append(encodedData);
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		if(null != https) {
			DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream is = https.getInputStream();
			InputStreamReader ir = new InputStreamReader(is);
			try {
				Document doc = dom.parse(new InputSource(ir));
				NodeList list = doc.getElementsByTagName("poi");
				// No empty check precedes the loop, so a reply without poi elements yields the
				// empty list instead of null.
				for (int i = 0; i < list.getLength(); i++) {
					TMapPOIItem poiitem = new TMapPOIItem();
					Element item = (Element)list.item(i);
					poiitem.id						= getContentFromNode(item, "id");
					poiitem.name					= getContentFromNode(item, "name");
					poiitem.telNo					= getContentFromNode(item, "telNo");
					poiitem.frontLat				= getContentFromNode(item, "frontLat");
					poiitem.frontLon				= getContentFromNode(item, "frontLon");
					poiitem.noorLat					= getContentFromNode(item, "noorLat");
					poiitem.noorLon					= getContentFromNode(item, "noorLon");
					poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
					poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
					poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
					poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
					poiitem.firstNo					= getContentFromNode(item, "firstNo");
					poiitem.secondNo				= getContentFromNode(item, "secondNo");
					poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
					poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
					poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
					poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
					poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
					poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
					poiitem.desc					= getContentFromNode(item, "desc");
					poiitem.distance				= getContentFromNode(item, "distance");
					allpoi.add(poiitem);
				}
			} finally {
				if(null != is) {
					MapUtils.closeStream(is);
				}
				if(null != ir){
					MapUtils.closeStream(ir);
				}
			}
		} else {
			// The early return skips parsing when getHttps returned null.
			return null;
		}
		
		return allpoi;
	}
	
	/**
	 * Counted title search. The count is clamped to the range 1 to 200, and the result follows the
	 * same null rule as the one-argument form: null only for a missing connection object.
	 */
	public ArrayList<TMapPOIItem> findTitlePOI(String data, int nSearchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		
		ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
		String encodedData = URLEncoder.encode(data, "UTF-8");
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
		uri.append("&searchKeyword=").append(encodedData);
		// For example, a count of -5 sends 20, 1000 sends 200, and 10 sends 10.
		if(nSearchCount <= 0) {
			nSearchCount = 20;
		} else if(nSearchCount > 200){
			nSearchCount = 200;
		}
		uri.append("&count=").append(nSearchCount);
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		if(null != https) {
			DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream is = https.getInputStream();
			InputStreamReader ir = new InputStreamReader(is);
			try {
				Document doc = dom.parse(new InputSource(ir));
				NodeList list = doc.getElementsByTagName("poi");
				for (int i = 0; i < list.getLength(); i++) {
					TMapPOIItem poiitem = new TMapPOIItem();
					Element item = (Element)list.item(i);
					poiitem.id						= getContentFromNode(item, "id");
					poiitem.name					= getContentFromNode(item, "name");
					poiitem.telNo					= getContentFromNode(item, "telNo");
					poiitem.frontLat				= getContentFromNode(item, "frontLat");
					poiitem.frontLon				= getContentFromNode(item, "frontLon");
					poiitem.noorLat					= getContentFromNode(item, "noorLat");
					poiitem.noorLon					= getContentFromNode(item, "noorLon");
					poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
					poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
					poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
					poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
					poiitem.firstNo					= getContentFromNode(item, "firstNo");
					poiitem.secondNo				= getContentFromNode(item, "secondNo");
					poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
					poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
					poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
					poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
					poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
					poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
					poiitem.desc					= getContentFromNode(item, "desc");
					poiitem.distance				= getContentFromNode(item, "distance");
					allpoi.add(poiitem);
				}
			} finally {
				if(null != is) {
					MapUtils.closeStream(is);
				}
				if(null != ir){
					MapUtils.closeStream(ir);
				}
			}
		} else {
			return null;
		}
		
		return allpoi;
	}
	
	/**
	 * Title search on a new thread. The listener receives the list, possibly empty, and is skipped
	 * if any step throws.
	 */
	public void findTitlePOI(final String data, final FindTitlePOIListenerCallback findTitlePOIListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
					String encodedData = URLEncoder.encode(data, "UTF-8");
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
					uri.append("&searchKeyword=").append(encodedData);
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream is = https.getInputStream();
					InputStreamReader ir = new InputStreamReader(is);
					try {
						Document doc = dom.parse(new InputSource(ir));
						NodeList list = doc.getElementsByTagName("poi");
						for (int i = 0; i < list.getLength(); i++) {
							TMapPOIItem poiitem = new TMapPOIItem();
							Element item = (Element)list.item(i);
							poiitem.id						= getContentFromNode(item, "id");
							poiitem.name					= getContentFromNode(item, "name");
							poiitem.telNo					= getContentFromNode(item, "telNo");
							poiitem.frontLat				= getContentFromNode(item, "frontLat");
							poiitem.frontLon				= getContentFromNode(item, "frontLon");
							poiitem.noorLat					= getContentFromNode(item, "noorLat");
							poiitem.noorLon					= getContentFromNode(item, "noorLon");
							poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
							poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
							poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
							poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
							poiitem.firstNo					= getContentFromNode(item, "firstNo");
							poiitem.secondNo				= getContentFromNode(item, "secondNo");
							poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
							poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
							poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
							poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
							poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
							poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
							poiitem.desc					= getContentFromNode(item, "desc");
							poiitem.distance				= getContentFromNode(item, "distance");
							allpoi.add(poiitem);
						}
					
					} finally {
						if(null != is) {
							MapUtils.closeStream(is);
						}
						if(null != ir){
							MapUtils.closeStream(ir);
						}
					}
					
					// Called after the streams are closed, so the listener holds only the finished
					// list and no open connection state.
					findTitlePOIListener.onFindTitlePOI(allpoi);
				} catch(SAXException e) {
					return;
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Counted title search on a new thread. A missing connection object reaches the listener as
	 * null, and a parse failure skips the listener.
	 */
	public void findTitlePOI(final String data, final int nSearchCount, final FindTitlePOIListenerCallback findTitlePOIListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
					String encodedData = URLEncoder.encode(data, "UTF-8");
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					uri.append("pois?searchType=all&version=1&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
					uri.append("&searchKeyword=").append(encodedData);
					if(nSearchCount <= 0) {
						uri.append("&count=").append(20);
					} else if(nSearchCount > 200){
						uri.append("&count=").append(200);
					} else {
						uri.append("&count=").append(nSearchCount);
					}
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					if(null != https) {
						DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputStream is = https.getInputStream();
						InputStreamReader ir = new InputStreamReader(is);
						try {
							Document doc = dom.parse(new InputSource(ir));
							NodeList list = doc.getElementsByTagName("poi");
							for (int i = 0; i < list.getLength(); i++) {
								TMapPOIItem poiitem = new TMapPOIItem();
								Element item = (Element)list.item(i);
								poiitem.id						= getContentFromNode(item, "id");
								poiitem.name					= getContentFromNode(item, "name");
								poiitem.telNo					= getContentFromNode(item, "telNo");
								poiitem.frontLat				= getContentFromNode(item, "frontLat");
								poiitem.frontLon				= getContentFromNode(item, "frontLon");
								poiitem.noorLat					= getContentFromNode(item, "noorLat");
								poiitem.noorLon					= getContentFromNode(item, "noorLon");
								poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
								poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
								poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
								poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
								poiitem.firstNo					= getContentFromNode(item, "firstNo");
								poiitem.secondNo				= getContentFromNode(item, "secondNo");
								poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
								poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
								poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
								poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
								poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
								poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
								poiitem.desc					= getContentFromNode(item, "desc");
								poiitem.distance				= getContentFromNode(item, "distance");
								allpoi.add(poiitem);
							}
						} catch(SAXException e) {
							// Returning from inside the try still runs the finally block, so the
							// streams are closed before the thread ends.
							return;
						} catch(Exception e) {
							return;
						} finally {
							if(null != is) {
								MapUtils.closeStream(is);
							}
							if(null != ir){
								MapUtils.closeStream(ir);
							}
						}
					} else {
						// Setting null instead of returning keeps the listener call below on this
						// path.
						allpoi = null;
					}
					
					findTitlePOIListener.onFindTitlePOI(allpoi);
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Searches for POIs around a point by category name, using the point's latitude and longitude
	 * as the centre. In this form zero matches give an empty list. HTTP and parse errors propagate
	 * to the caller.
	 */
	public ArrayList<TMapPOIItem> findAroundNamePOI(TMapPoint tmappoint, String categoryName) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		
		ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
		
		StringBuilder uri = new StringBuilder();
		uri.append(baseUrl);
		uri.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&searchType=name&appKey="+TMapView.ApiKey);
		// Only the category name is encoded. The centre values come from StringBuilder's double
		// formatting and are appended without escaping.
		String utf8name = URLEncoder.encode(categoryName, "UTF-8");
		uri.append("&categories=").append(utf8name);
		uri.append("&centerLat=").append(tmappoint.getLatitude());
		uri.append("&centerLon=").append(tmappoint.getLongitude());
		
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = https.getInputStream();
		InputStreamReader ir = new InputStreamReader(is);
		try {
			Document doc = dom.parse(new InputSource(ir));	
		
			NodeList list = doc.getElementsByTagName("poi");
			for (int i = 0; i < list.getLength(); i++) {
				TMapPOIItem poiitem = new TMapPOIItem();
				Element item = (Element)list.item(i);
				poiitem.id						= getContentFromNode(item, "id");
				poiitem.name					= getContentFromNode(item, "name");
				poiitem.telNo					= getContentFromNode(item, "telNo");
				poiitem.frontLat				= getContentFromNode(item, "frontLat");
				poiitem.frontLon				= getContentFromNode(item, "frontLon");
				poiitem.noorLat					= getContentFromNode(item, "noorLat");
				poiitem.noorLon					= getContentFromNode(item, "noorLon");
				poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
				poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
				poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
				poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
				poiitem.firstNo					= getContentFromNode(item, "firstNo");
				poiitem.secondNo				= getContentFromNode(item, "secondNo");
				poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
				poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
				poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
				poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
				poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
				poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
				poiitem.desc					= getContentFromNode(item, "desc");
				poiitem.distance				= getContentFromNode(item, "distance");
				allpoi.add(poiitem);
			}
		
		} finally {
			if(null != is) {
				MapUtils.closeStream(is);
			}
			if(null != ir){
				MapUtils.closeStream(ir);
			}
		}
		
		return allpoi;
	}
	
	/**
	 * Around search with the radius clamped to the range 1 to 33 and the count to the range 1 to
	 * 200, where a count of 0 or less becomes 20. Zero matches return null, unlike the
	 * two-argument form.
	 */
	public ArrayList<TMapPOIItem> findAroundNamePOI(TMapPoint tmappoint, String categoryName, int nRadius, int nSearchCount) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
		
		StringBuilder uri = new StringBuilder();
		uri.append(baseUrl);
		uri.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&searchType=name&appKey="+TMapView.ApiKey);
		String utf8name = URLEncoder.encode(categoryName, "UTF-8");
		uri.append("&categories=").append(utf8name);
		uri.append("&centerLat=").append(tmappoint.getLatitude());
		uri.append("&centerLon=").append(tmappoint.getLongitude());
		// A radius of 0 sends 1, 50 sends 33, and 5 sends 5. The value is appended as a plain
		// integer.
		if(nRadius < 1) {
			nRadius = 1;
		} else if(nRadius > 33) {
			nRadius = 33;
		}
		uri.append("&radius=").append(nRadius);
		
		// Count 0 sends 20 and 201 sends 200, as in the keyword searches.
		if(nSearchCount <= 0) {
			nSearchCount = 20;
		} else if(nSearchCount > 200) {
			nSearchCount = 200;
		}
		uri.append("&count=").append(nSearchCount);
		
		HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
		DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = https.getInputStream();
		InputStreamReader ir = new InputStreamReader(is);
		try {
			Document doc = dom.parse(new InputSource(ir));
			NodeList list = doc.getElementsByTagName("poi");
		
			// An empty result is mapped to null, so callers must test for null, not for an empty
			// list.
			if(list.getLength() == 0) {
				allpoi = null;
			} else {
				for (int i = 0; i < list.getLength(); i++) {
					TMapPOIItem poiitem = new TMapPOIItem();
					Element item = (Element)list.item(i);
					poiitem.id						= getContentFromNode(item, "id");
					poiitem.name					= getContentFromNode(item, "name");
					poiitem.telNo					= getContentFromNode(item, "telNo");
					poiitem.frontLat				= getContentFromNode(item, "frontLat");
					poiitem.frontLon				= getContentFromNode(item, "frontLon");
					poiitem.noorLat					= getContentFromNode(item, "noorLat");
					poiitem.noorLon					= getContentFromNode(item, "noorLon");
					poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
					poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
					poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
					poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
					poiitem.firstNo					= getContentFromNode(item, "firstNo");
					poiitem.secondNo				= getContentFromNode(item, "secondNo");
					poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
					poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
					poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
					poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
					poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
					poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
					poiitem.desc					= getContentFromNode(item, "desc");
					poiitem.distance				= getContentFromNode(item, "distance");
					allpoi.add(poiitem);
				}
			}
		
		} finally {
			if(null != is) {
				MapUtils.closeStream(is);
			}
			if(null != ir){
				MapUtils.closeStream(ir);
			}
		}
		
		return allpoi;
	}

	/**
	 * Around search on a new thread. The listener receives null for a missing connection object or
	 * zero matches and the list otherwise. It is not called on any exception.
	 */
	public void findAroundNamePOI(final TMapPoint tmappoint, final String categoryName, final FindAroundNamePOIListenerCallback findAroundNamePoiListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
					StringBuilder uri = new StringBuilder();
					uri.append(baseUrl);
					uri.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&bizAppId="+TMapView.ApiKey);
					String utf8name = URLEncoder.encode(categoryName, "UTF-8");
					uri.append("&categories=").append(utf8name);
					uri.append("&centerLat=").append(tmappoint.getLatitude());
					uri.append("&centerLon=").append(tmappoint.getLongitude());
					
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					
					// A missing connection object skips parsing but still reaches the listener as
					// null.
					if(https == null) {
						allpoi = null;
					} else {
						DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputStream is = https.getInputStream();
						InputStreamReader ir = new InputStreamReader(is);
						try {
							Document doc = dom.parse(new InputSource(ir));
							NodeList list = doc.getElementsByTagName("poi");
							// Zero poi elements are reported as null, matching the counted around
							// search.
							if(list.getLength() < 1) {
								allpoi = null;
							} else {
								for (int i = 0; i < list.getLength(); i++) {
									TMapPOIItem poiitem = new TMapPOIItem();
									Element item = (Element)list.item(i);
									poiitem.id						= getContentFromNode(item, "id");
									poiitem.name					= getContentFromNode(item, "name");
									poiitem.telNo					= getContentFromNode(item, "telNo");
									poiitem.frontLat				= getContentFromNode(item, "frontLat");
									poiitem.frontLon				= getContentFromNode(item, "frontLon");
									poiitem.noorLat					= getContentFromNode(item, "noorLat");
									poiitem.noorLon					= getContentFromNode(item, "noorLon");
									poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
									poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
									poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
									poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
									poiitem.firstNo					= getContentFromNode(item, "firstNo");
									poiitem.secondNo				= getContentFromNode(item, "secondNo");
									poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
									poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
									poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
									poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
									poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
									poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
									poiitem.desc					= getContentFromNode(item, "desc");
									poiitem.distance				= getContentFromNode(item, "distance");
									allpoi.add(poiitem);
								}
							}
						} catch(SAXException e) {
							return;
						} catch(Exception e) {
							return;
						} finally {
							if(null != is) {
								MapUtils.closeStream(is);
							}
							if(null != ir){
								MapUtils.closeStream(ir);
							}
						}
					}
					
					findAroundNamePoiListener.onFindAroundNamePOI(allpoi);
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Around search with radius and count on a new thread. It uses the same clamps as the blocking
	 * form and the same null rules as the other around callback.
	 */
	public void findAroundNamePOI(final TMapPoint tmappoint, final String categoryName, final int nRadius, final int nSearchCount, final FindAroundNamePOIListenerCallback findAroundNamePoiListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<TMapPOIItem> allpoi = new ArrayList<TMapPOIItem>();
					StringBuilder uri = new StringBuilder();
					uri.append(baseUrl);
					uri.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&bizAppId="+TMapView.ApiKey);
					String utf8name = URLEncoder.encode(categoryName, "UTF-8");
					uri.append("&categories=").append(utf8name);
					uri.append("&centerLat=").append(tmappoint.getLatitude());
					uri.append("&centerLon=").append(tmappoint.getLongitude());
					
					// A radius below 1 sends 1 and a radius above 33 sends 33, as in the blocking
					// overload. Any value from 1 to 33 is sent as given.
					if(nRadius < 1) {
						uri.append("&radius=").append(1);
					} else if(nRadius > 33){
						uri.append("&radius=").append(33);
					} else {
						uri.append("&radius=").append(nRadius);
					}
					
					// Count 0 sends 20, 201 sends 200, and anything from 1 to 200 is sent
					// unchanged.
					if(nSearchCount <= 0) {
						uri.append("&count=").append(20);
					} else if(nSearchCount > 200) {
						uri.append("&count=").append(200);
					} else {
						uri.append("&count=").append(nSearchCount);
					}
					
					HttpsURLConnection https = getHttps(uri.toString(), 5000, 5000);
					if(https != null) {
						DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputStream is = https.getInputStream();
						InputStreamReader ir = new InputStreamReader(is);
						try {
							Document doc = dom.parse(new InputSource(ir));
							NodeList list = doc.getElementsByTagName("poi");
							if(list.getLength() < 1) {
								allpoi = null;
							} else {
								for (int i = 0; i < list.getLength(); i++) {
									TMapPOIItem poiitem = new TMapPOIItem();
									Element item = (Element)list.item(i);
									poiitem.id						= getContentFromNode(item, "id");
									poiitem.name					= getContentFromNode(item, "name");
									poiitem.telNo					= getContentFromNode(item, "telNo");
									poiitem.frontLat				= getContentFromNode(item, "frontLat");
									poiitem.frontLon				= getContentFromNode(item, "frontLon");
									poiitem.noorLat					= getContentFromNode(item, "noorLat");
									poiitem.noorLon					= getContentFromNode(item, "noorLon");
									poiitem.upperAddrName			= getContentFromNode(item, "upperAddrName");
									poiitem.middleAddrName			= getContentFromNode(item, "middleAddrName");
									poiitem.lowerAddrName			= getContentFromNode(item, "lowerAddrName");
									poiitem.detailAddrName			= getContentFromNode(item, "detailAddrName");
									poiitem.firstNo					= getContentFromNode(item, "firstNo");
									poiitem.secondNo				= getContentFromNode(item, "secondNo");
									poiitem.upperBizName			= getContentFromNode(item, "upperBizName");
									poiitem.middleBizName			= getContentFromNode(item, "middleBizName");
									poiitem.lowerBizName			= getContentFromNode(item, "lowerBizName");
									poiitem.rpFlag					= getContentFromNode(item, "rpFlag");
									poiitem.parkFlag				= getContentFromNode(item, "parkFlag");
									poiitem.detailInfoFlag			= getContentFromNode(item, "detailInfoFlag");
									poiitem.desc					= getContentFromNode(item, "desc");
									poiitem.distance				= getContentFromNode(item, "distance");
									allpoi.add(poiitem);
								}
							}
						} catch(SAXException e) {
							return;
						} catch(Exception e) {
							return;
						} finally {
							if(null != is) {
								MapUtils.closeStream(is);
							}
							if(null != ir){
								MapUtils.closeStream(ir);
							}
						}
					} else {
						allpoi = null;
					}
					
					// Reached after a successful parse or after a missing connection object. Parse
					// failures returned above without calling the listener.
					findAroundNamePoiListener.onFindAroundNamePOI(allpoi);
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Fetches the business category list and maps each bizCategory element to a BizCategory
	 * holding upper and middle codes and names. A reply with no such element yields an empty list.
	 * HTTP and parse errors propagate.
	 */
	public ArrayList<BizCategory> getBizCategory() throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		ArrayList<BizCategory> bizcategory = new ArrayList<BizCategory>();
		
		// The key travels in this query and also, through getHttps, in the appKey request header.
		String path = "poi/categories?version=1&appKey="+TMapView.ApiKey;
		
		HttpsURLConnection https = getHttps(baseUrl + path, 5000, 5000);
		
		DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = https.getInputStream();
		InputStreamReader ir = new InputStreamReader(is);
		try {
			Document doc = dom.parse(new InputSource(ir));
			NodeList list = doc.getElementsByTagName("bizCategory");
			// Fields are read with getContentFromNode, so a missing code or name leaves that field
			// null instead of failing the whole list.
			for (int i = 0; i < list.getLength(); i++) {
				BizCategory category = new BizCategory();
				Element item = (Element)list.item(i);
				category.upperBizCode	= getContentFromNode(item, "upperBizCode");
				category.upperBizName	= getContentFromNode(item, "upperBizName");
				category.middleBizCode	= getContentFromNode(item, "middleBizCode");
				category.middleBizName	= getContentFromNode(item, "middleBizName");
				bizcategory.add(category);
			}
		
		} finally {
			if(null != is) {
				MapUtils.closeStream(is);
			}
			if(null != ir){
				MapUtils.closeStream(ir);
			}
		}
		
		return bizcategory;
	}
	
	/**
	 * Fetches the category list on a new thread and passes it to the listener. Any exception ends
	 * the thread without a callback.
	 */
	public void getBizCategory(final BizCategoryListenerCallback BizCategoryListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<BizCategory> bizcategory = new ArrayList<BizCategory>();
					String path = "poi/categories?version=1&appKey="+TMapView.ApiKey;
					
					HttpsURLConnection https = getHttps(baseUrl + path, 5000, 5000);
					
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream is = https.getInputStream();
					InputStreamReader ir = new InputStreamReader(is);
					try {
						Document doc = dom.parse(new InputSource(ir));
						NodeList list = doc.getElementsByTagName("bizCategory");
						for (int i = 0; i < list.getLength(); i++) {
							BizCategory category = new BizCategory();
							Element item = (Element)list.item(i);
							category.upperBizCode	= getContentFromNode(item, "upperBizCode");
							category.upperBizName	= getContentFromNode(item, "upperBizName");
							category.middleBizCode	= getContentFromNode(item, "middleBizCode");
							category.middleBizName	= getContentFromNode(item, "middleBizName");
							bizcategory.add(category);
						}
					
					} finally {
						if(null != is) {
							MapUtils.closeStream(is);
						}
						if(null != ir){
							MapUtils.closeStream(ir);
						}
					}
					
					// The list may be empty but is never null when the listener is called.
					BizCategoryListener.onGetBizCategory(bizcategory);
				} catch(SAXException e) {
					return;
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Requests a car route between two points and flattens the coordinates text of every
	 * LineString into one polyline, in document order. The coordinates are posted as a form body.
	 * Coordinate pairs that cannot be parsed are dropped, so a partly malformed reply still yields
	 * a shorter polyline instead of an exception.
	 */
	public TMapPolyLine findPathData(TMapPoint startpoint, TMapPoint endpoint) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		TMapPolyLine polyline = new TMapPolyLine();
		String path = "routes?version=1&appKey="+TMapView.ApiKey;

		StringBuilder content = new StringBuilder();
		// In this body Y carries latitude and X carries longitude, taken from getLatitude and
		// getLongitude.
		content.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
		content.append("&startY=").append(startpoint.getLatitude());
		content.append("&startX=").append(startpoint.getLongitude());
		content.append("&endY=").append(endpoint.getLatitude());
		content.append("&endX=").append(endpoint.getLongitude());

		// postHttps has already sent the body, so the getInputStream call below only reads the
		// reply.
		HttpsURLConnection https = postHttps(baseUrl + path, 5000, 5000, content.toString());
		
		DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = https.getInputStream();
		InputStreamReader ir = new InputStreamReader(is);
		
		try {
			Document doc = dom.parse(new InputSource(ir));
		
			// Pairs from all LineString elements go into the same polyline, so consecutive
			// segments are joined end to end in the order of the reply.
			NodeList list = doc.getElementsByTagName("LineString");
			for (int i = 0; i < list.getLength(); i++) {
				Element item = (Element)list.item(i);
				String coordinatesText = getContentFromNode(item, "coordinates");
				// getContentFromNode returns null for a LineString with no coordinates text, and
				// that element is skipped.
				if (coordinatesText != null) {
					// Pairs are separated by single spaces, so "a,b c,d" gives two pairs. Two
					// spaces in a row produce an empty token, which fails in the inner try and is
					// skipped.
					String[] coordinatePairs = coordinatesText.split(" ");
					for (int k = 0; k < coordinatePairs.length; k++) {
						try {
							final String[] pair = coordinatePairs[k].split(",");
							// The second number of each pair is passed as the first constructor
							// argument and the first number as the second. A token with no comma
							// fails on pair[1] with an index exception, and non-numeric text fails
							// in parseDouble. The catch below skips both kinds of token.
							TMapPoint point = new TMapPoint(Double.parseDouble(pair[1]), Double.parseDouble(pair[0]));
							polyline.addLinePoint(point);
						} catch(Exception e) {
							continue;
						}
					}
				}
			}
		
		} finally {
			if(null != is) {
				MapUtils.closeStream(is);
			}
			if(null != ir){
				MapUtils.closeStream(ir);
			}
		}
		
		return polyline;
	}
	
	/**
	 * Same route request on a new thread. The listener is called inside the try, before the
	 * streams are closed. Any exception, including one thrown by the listener, ends the thread
	 * silently.
	 */
	public void findPathData(final TMapPoint startpoint, final TMapPoint endpoint, final FindPathDataListenerCallback findPathDataListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					TMapPolyLine polyline = new TMapPolyLine();
					String path = "routes?version=1&appKey="+TMapView.ApiKey;

					StringBuilder content = new StringBuilder();
					content.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
					content.append("&startY=").append(startpoint.getLatitude());
					content.append("&startX=").append(startpoint.getLongitude());
					content.append("&endY=").append(endpoint.getLatitude());
					content.append("&endX=").append(endpoint.getLongitude());

					HttpsURLConnection https = postHttps(baseUrl + path, 5000, 5000, content.toString());
					
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream is = https.getInputStream();
					InputStreamReader ir = new InputStreamReader(is);
					try {
						Document doc = dom.parse(new InputSource(ir));
						NodeList list = doc.getElementsByTagName("LineString");
						for (int i = 0; i < list.getLength(); i++) {
							Element item = (Element)list.item(i);
							String coordinatesText = getContentFromNode(item, "coordinates");
							if (coordinatesText != null) {
								String[] coordinatePairs = coordinatesText.split(" ");
								for (int k = 0; k < coordinatePairs.length; k++) {
									try {
										final String[] pair = coordinatePairs[k].split(",");
										TMapPoint point = new TMapPoint(Double.parseDouble(pair[1]), Double.parseDouble(pair[0]));
										polyline.addLinePoint(point);
									} catch(Exception e) {
										continue;
									}
								}
							}
						}
						// The listener runs while the reply streams are still open; they are
						// closed in finally after it returns.
						findPathDataListener.onFindPathData(polyline);
					} catch(SAXException e) {
						return;
					} catch(Exception e) {
						return;
					} finally {
						if(null != is) {
							MapUtils.closeStream(is);
						}
						if(null != ir){
							MapUtils.closeStream(ir);
						}
					}
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Like findPathData, but chooses the endpoint from the path type and also sends fixed start
	 * and end names in the body.
	 */
	public TMapPolyLine findPathDataWithType(TMapPathType type, TMapPoint startpoint, TMapPoint endpoint) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		TMapPolyLine polyline = new TMapPolyLine();
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		// A null type matches none of these branches, so only baseUrl is used, with no path and no
		// key in the query.
		if(TMapPathType.CAR_PATH == type) {
			uri.append("routes?version=1&appKey="+TMapView.ApiKey);
		} else if(TMapPathType.PEDESTRIAN_PATH == type) {
			uri.append("routes/pedestrian?version=1&appKey="+TMapView.ApiKey);
		} else if(TMapPathType.BICYCLE_PATH == type) {
			uri.append("routes/bicycle?version=1&appKey="+TMapView.ApiKey);
		}
		StringBuilder content = new StringBuilder();
		content.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
		content.append("&startY=").append(startpoint.getLatitude());
		content.append("&startX=").append(startpoint.getLongitude());
		content.append("&endY=").append(endpoint.getLatitude());
		content.append("&endX=").append(endpoint.getLongitude());
		
		// The names are form-encoded as UTF-8 so that their non-ASCII text survives in the form
		// body.
		content.append("&startName=").append(URLEncoder.encode("출발지","UTF-8"));
		content.append("&endName=").append(URLEncoder.encode("도착지","UTF-8"));
		
		HttpsURLConnection https = postHttps(uri.toString(), 5000, 5000, content.toString());
		DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = https.getInputStream();
		InputStreamReader ir = new InputStreamReader(is);
		
		try {
			Document doc = dom.parse(new InputSource(ir));

			NodeList list = doc.getElementsByTagName("LineString");
			for (int i = 0; i < list.getLength(); i++) {
				Element item = (Element)list.item(i);
				String coordinatesText = getContentFromNode(item, "coordinates");
				if (coordinatesText != null) {
					String[] coordinatePairs = coordinatesText.split(" ");
					// Each token is parsed on its own, so one bad pair drops only that point and
					// the rest of the route is kept.
					for (int k = 0; k < coordinatePairs.length; k++) {
						try {
							final String[] pair = coordinatePairs[k].split(",");
							TMapPoint point = new TMapPoint(Double.parseDouble(pair[1]), Double.parseDouble(pair[0]));
							polyline.addLinePoint(point);
						}catch(Exception e) {
							continue;
						}
					}
				}
			}
		
		} finally {
			if(null != is) {
				MapUtils.closeStream(is);
			}
			if(null != ir){
				MapUtils.closeStream(ir);
			}
		}

		return polyline;
	}
	
	/**
	 * Type-selected route on a new thread. It follows the same listener timing and silent failure
	 * rules as the callback findPathData.
	 */
	public void findPathDataWithType(final TMapPathType type, final TMapPoint startpoint, final TMapPoint endpoint, final FindPathDataListenerCallback findPathDataListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					TMapPolyLine polyline = new TMapPolyLine();
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					if(TMapPathType.CAR_PATH == type) {
						uri.append("routes?version=1&appKey="+TMapView.ApiKey);
					} else if(TMapPathType.PEDESTRIAN_PATH == type) {
						uri.append("routes/pedestrian?version=1&appKey="+TMapView.ApiKey);
					} else if(TMapPathType.BICYCLE_PATH == type) {
						uri.append("routes/bicycle?version=1&appKey="+TMapView.ApiKey);
					}
					StringBuilder content = new StringBuilder();
					content.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
					content.append("&startY=").append(startpoint.getLatitude());
					content.append("&startX=").append(startpoint.getLongitude());
					content.append("&endY=").append(endpoint.getLatitude());
					content.append("&endX=").append(endpoint.getLongitude());
					content.append("&startName=").append(URLEncoder.encode("출발지","UTF-8"));
					content.append("&endName=").append(URLEncoder.encode("도착지","UTF-8"));
					
					HttpsURLConnection https = postHttps(uri.toString(), 5000, 5000, content.toString());
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream is = https.getInputStream();
					InputStreamReader ir = new InputStreamReader(is);
					try {
						Document doc = dom.parse(new InputSource(ir));
						NodeList list = doc.getElementsByTagName("LineString");
						for (int i = 0; i < list.getLength(); i++) {
							Element item = (Element)list.item(i);
							String coordinatesText = getContentFromNode(item, "coordinates");
							if (coordinatesText != null) {
								String[] coordinatePairs = coordinatesText.split(" ");
								for (int k = 0; k < coordinatePairs.length; k++) {
									try {
										final String[] pair = coordinatePairs[k].split(",");
										TMapPoint point = new TMapPoint(Double.parseDouble(pair[1]), Double.parseDouble(pair[0]));
										polyline.addLinePoint(point);
									}catch(Exception e) {
										continue;
									}
								}
							}
						}
						// Reached only when the whole reply parsed. Skipped pairs do not prevent
						// the call, so the polyline may hold fewer points than the reply listed.
						findPathDataListener.onFindPathData(polyline);
					} catch(SAXException e) {
						return;
					} catch(Exception e) {
						return;
					} finally {
						if(null != is) {
							MapUtils.closeStream(is);
						}
						if(null != ir){
							MapUtils.closeStream(ir);
						}
					}
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}

	/**
	 * Posts the car route request and returns the entire parsed reply, leaving the caller to read
	 * any element it needs. Parse errors and HTTP errors propagate.
	 */
	public Document findPathDataAll(TMapPoint startpoint, TMapPoint endpoint) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		String path = "routes?version=1&appKey="+TMapView.ApiKey;

		StringBuilder content = new StringBuilder();
		content.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
		content.append("&startY=").append(startpoint.getLatitude());
		content.append("&startX=").append(startpoint.getLongitude());
		content.append("&endY=").append(endpoint.getLatitude());
		content.append("&endX=").append(endpoint.getLongitude());

		HttpsURLConnection https = postHttps(baseUrl + path, 5000, 5000, content.toString());
		DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = https.getInputStream();
		InputStreamReader ir = new InputStreamReader(is);
		
		// doc is assigned only inside the try. If parse throws, finally closes the streams and the
		// exception leaves the method before the return.
		Document doc;
		try {
			doc = dom.parse(new InputSource(ir));
		} finally {
			if(null != is) {
				MapUtils.closeStream(is);
			}
			if(null != ir){
				MapUtils.closeStream(ir);
			}
		}
		
		return doc;
	}
	
	/**
	 * Full route document on a new thread. The listener is called only after a successful parse.
	 */
	public void findPathDataAll(final TMapPoint startpoint, final TMapPoint endpoint, final FindPathDataAllListenerCallback findPathDataAllListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					String path = "routes?version=1&appKey="+TMapView.ApiKey;

					StringBuilder content = new StringBuilder();
					content.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
					content.append("&startY=").append(startpoint.getLatitude());
					content.append("&startX=").append(startpoint.getLongitude());
					content.append("&endY=").append(endpoint.getLatitude());
					content.append("&endX=").append(endpoint.getLongitude());

					HttpsURLConnection https = postHttps(baseUrl + path, 5000, 5000, content.toString());
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream is = https.getInputStream();
					InputStreamReader ir = new InputStreamReader(is);
					
					Document doc;
					try {
						doc = dom.parse(new InputSource(ir));
					} finally {
						if(null != is) {
							MapUtils.closeStream(is);
						}
						if(null != ir){
							MapUtils.closeStream(ir);
						}
					}
					// Called after the streams are closed. The DOM is already fully built in
					// memory, so it stays readable.
					findPathDataAllListener.onFindPathDataAll(doc);
				} catch(SAXException e) {
					return;
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Type-selected route request that returns the full DOM. Unlike findPathDataWithType, it sends
	 * no start or end names.
	 */
	public Document findPathDataAllType(TMapPathType type, TMapPoint startpoint, TMapPoint endpoint) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		// As in findPathDataWithType, the type only chooses the path segment, and the body is
		// identical for all three types.
		if(TMapPathType.CAR_PATH == type) {
			uri.append("routes?version=1&appKey="+TMapView.ApiKey);
		} else if(TMapPathType.PEDESTRIAN_PATH == type) {
			uri.append("routes/pedestrian?version=1&appKey="+TMapView.ApiKey);
		} else if(TMapPathType.BICYCLE_PATH == type) {
			uri.append("routes/bicycle?version=1&appKey="+TMapView.ApiKey);
		}
		StringBuilder content = new StringBuilder();
		content.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
		content.append("&startY=").append(startpoint.getLatitude());
		content.append("&startX=").append(startpoint.getLongitude());
		content.append("&endY=").append(endpoint.getLatitude());
		content.append("&endX=").append(endpoint.getLongitude());

		HttpsURLConnection https = postHttps(uri.toString(), 5000, 5000, content.toString());
		DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = https.getInputStream();
		InputStreamReader ir = new InputStreamReader(is);
		
		Document doc;
		try {
			doc = dom.parse(new InputSource(ir));
		} finally {
			if(null != is) {
				MapUtils.closeStream(is);
			}
			if(null != ir){
				MapUtils.closeStream(ir);
			}
		}
		
		return doc;
	}
	
	/**
	 * Full type-selected route on a new thread. The listener receives the DOM inside the try, so
	 * it runs before the streams are closed.
	 */
	public void findPathDataAllType(final TMapPathType type, final TMapPoint startpoint, final TMapPoint endpoint, final FindPathDataAllListenerCallback findPathDataAllListener) {
		(new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder uri = new StringBuilder();
					
					uri.append(baseUrl);
					if(TMapPathType.CAR_PATH == type) {
						uri.append("routes?version=1&appKey="+TMapView.ApiKey);
					} else if(TMapPathType.PEDESTRIAN_PATH == type) {
						uri.append("routes/pedestrian?version=1&appKey="+TMapView.ApiKey);
					} else if(TMapPathType.BICYCLE_PATH == type) {
						uri.append("routes/bicycle?version=1&appKey="+TMapView.ApiKey);
					}
					StringBuilder content = new StringBuilder();
					content.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
					content.append("&startY=").append(startpoint.getLatitude());
					content.append("&startX=").append(startpoint.getLongitude());
					content.append("&endY=").append(endpoint.getLatitude());
					content.append("&endX=").append(endpoint.getLongitude());

					HttpsURLConnection https = postHttps(uri.toString(), 5000, 5000, content.toString());
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream is = https.getInputStream();
					InputStreamReader ir = new InputStreamReader(is);
					try {
						Document doc = dom.parse(new InputSource(ir));
						// An exception thrown by the listener is caught by the next catch, and the
						// thread returns after finally closes the streams.
						findPathDataAllListener.onFindPathDataAll(doc);
					} catch(SAXException e) {
						return;
					} catch(Exception e) {
						return;
					} finally {
						if(null != is) {
							MapUtils.closeStream(is);
						}
						if(null != ir){
							MapUtils.closeStream(ir);
						}
					}
				} catch(Exception e) {
					return;
				}
			}
		}).start();
	}
	
	/**
	 * Returns the value of the first child of the first descendant with the given tag, searching
	 * the whole subtree in document order. For a poi element containing id with text 7 and the tag
	 * "id", it returns "7". A missing tag or an empty element returns null. If the first child is
	 * an element rather than text, its node value is null as well.
	 */
	private String getContentFromNode(Element item, String tagName) {
		String contentText = null;
		NodeList list = item.getElementsByTagName(tagName);
		// Both checks are needed. An empty element such as telNo with no content has no first
		// child, and calling getNodeValue on that null would throw NullPointerException.
		if(list.getLength() > 0 && list.item(0).getFirstChild() != null) {
			contentText = list.item(0).getFirstChild().getNodeValue();
		}
		return contentText;
	}
	
	/**
	 * Creates, but does not connect, a GET connection with both timeouts, the key header and an
	 * XML Accept header. It returns null when the URL is malformed or openConnection throws. Some
	 * callers check for that null and others do not.
	 */
	private HttpsURLConnection getHttps(String url, int connTimeout, int readTimeout) {
		// Resets the process-wide default socket factory before the connection object is created,
		// so this connection picks up the factory just set.
		initSslContext();
		HttpsURLConnection https = null;
		try {
				https = (HttpsURLConnection) new URL(url).openConnection();
			
			https.setConnectTimeout(connTimeout);
			https.setReadTimeout(readTimeout);
			// The key is sent in the appKey header as well as in the query the callers build.
			https.setRequestProperty("appKey", TMapView.ApiKey);
			https.setRequestProperty("Accept", "application/xml");
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		return https;
	}
	
	/**
	 * Sends contents as a POST body. The method and doOutput must be set before getOutputStream,
	 * because that call connects, and after that the settings can no longer change. A failure to
	 * connect or to send the body is thrown to the caller.
	 */
	private HttpsURLConnection postHttps(String url, int connTimeout, int readTimeout, String contents) throws IOException {
		// Returns null only when the URL is malformed or openConnection fails. Once a connection
		// object exists, failures to connect or write are thrown.
		initSslContext();
		HttpsURLConnection https = null;
		try {
				https = (HttpsURLConnection) new URL(url).openConnection();
			
			https.setConnectTimeout(connTimeout);
			https.setReadTimeout(readTimeout);
			https.setRequestProperty("appKey", TMapView.ApiKey);
			https.setRequestProperty("Accept", "application/xml");
			
			try {
				https.setRequestMethod("POST");
			} catch (ProtocolException e) {
				
			}
			https.setDoInput(true);
			https.setDoOutput(true);
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		try {
			// getOutputStream opens the connection. The body is then written as UTF-8 bytes of the
			// form string.
			OutputStream os = https.getOutputStream();
			
			try {
				os.write(contents.getBytes("UTF-8"));
				os.flush();
				// Closing the stream completes the body. The caller reads the reply later through
				// getInputStream.
				os.close();
			} catch (IOException e) {
				// On a write failure the stream is closed before the exception is rethrown, so it
				// is not left open.
				MapUtils.closeStream(os);
				throw e;
			}
		} catch (IOException e) {
			throw e;
		}
		
		return https;
	}
	
	
	// Installs a TLS socket factory that validates server certificates with the platform trust store.
	private void initSslContext() {
        // setDefaultSSLSocketFactory is static, so each call replaces the factory for every later
        // HttpsURLConnection in the process, including ones created elsewhere. Passing null key
        // and trust managers to init makes it use the platform defaults. Any failure is swallowed
        // and leaves the previous default in place.
        try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc
                                .getSocketFactory());
        } catch (Exception e) {
        }
    }
		

	
	/**
	 * Posts a JSON route-prediction request built from pathInfo, the prediction time and optional
	 * waypoints, and returns the parsed XML reply. Every failure returns null instead of throwing,
	 * from opening the connection through a non-200 status to a parse error.
	 */
	public org.w3c.dom.Document findTimeMachineCarPath(HashMap<String, String> pathInfo, Date date, ArrayList<TMapPoint> wayPoint) {
		initSslContext();
		StringBuilder uri = new StringBuilder();
		
		uri.append(baseUrl);
		uri.append("routes/prediction?version=1&appKey="+TMapView.ApiKey);
		uri.append("&reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
		uri.append("&callback=application/xml");
		HttpsURLConnection https = null;
		try {
			https = (HttpsURLConnection) new URL(uri.toString()).openConnection();
			
			https.setConnectTimeout(5000);
			https.setReadTimeout(5000);
			// The request body is JSON, while the reply is asked for as XML through the Accept
			// header.
			https.setRequestProperty("Content-Type", "application/json");
			https.setRequestProperty("Accept", "application/xml");
			https.setRequestProperty("appKey", TMapView.ApiKey);
			
			try {
				https.setRequestMethod("POST");
			} catch (ProtocolException e) {
				// Unlike postHttps, a refused POST method returns null here.
				return null;
			}
			https.setDoInput(true);
			https.setDoOutput(true);
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		String strStName	= null;
		String strStlat 	= null;
		String strStlon 	= null;
		String strGolat 	= null;
		String strGolon 	= null;
		String strGoName 	= null;
		String strType 		= null;
		
		// Keys are matched by substring, and the first matching test in this chain wins, so a key
		// like "rStlatOld" still fills the start latitude. If two keys match the same test,
		// HashMap iteration order decides which value is kept. Absent keys leave their value null.
		Iterator<?> it = pathInfo.entrySet().iterator();
	    while (it.hasNext()) {
	        // The cast is unchecked. It holds because pathInfo is declared with String keys and
	        // values.
	        Map.Entry<String,String> entry = (Map.Entry<String,String>)it.next();
	        if(entry.getKey().contains("rStName")){
	        	strStName = entry.getValue();
	        }
	        else if(entry.getKey().contains("rStlat")){
	        	strStlat = entry.getValue();
	        }
	        else if(entry.getKey().contains("rStlon")){
	        	strStlon = entry.getValue();
	        }
	        else if(entry.getKey().contains("rGoName")){
	        	strGoName = entry.getValue();
	        }
	        else if(entry.getKey().contains("rGolat")){
	        	strGolat = entry.getValue();
	        }
	        else if(entry.getKey().contains("rGolon")){
	        	strGolon = entry.getValue();
	        }
	        else if(entry.getKey().contains("type")){
	        	strType = entry.getValue();
	        }
	        
	    }
		
		JSONStringer stringer;
		try {
			// routesInfo is a HashMap, so the order of its keys in the JSON is unspecified. departure
			// and destination are LinkedHashMaps and keep name, lat, lon in insertion order.
			HashMap<String, Object> routesInfo = new HashMap<String, Object>();
			LinkedHashMap<String, String> departure = new LinkedHashMap<String, String>();
			departure.put("name", strStName);
			departure.put("lat", strStlat);
			departure.put("lon", strStlon);
	
			LinkedHashMap<String, String> destination = new LinkedHashMap<String, String>();
			destination.put("name", strGoName);
			destination.put("lat", strGolat);
			destination.put("lon", strGolon);
			
			routesInfo.put("departure", departure);
			routesInfo.put("destination", destination);
			routesInfo.put("predictionType", strType);
			

		    // The Z letter writes the zone as a signed four-digit offset with no colon, such as
		    // +0900. Formatting uses the JVM default time zone.
		    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		    String predictionTime = df.format(date);
		    
		    routesInfo.put("predictionTime", predictionTime);
		    
		    // Waypoints are added only when the list has at least one point. Each becomes an
		    // object with lon and lat as numbers, while the start and end coordinates stay the
		    // strings taken from pathInfo.
		    if(wayPoint != null && wayPoint.size() > 0) {
			    JSONObject wayPoints = new JSONObject();
			    JSONArray wayPointArray = new JSONArray();
			    for(int i=0; i<wayPoint.size(); i++) {
				    JSONObject wayPointObj = new JSONObject();
				    wayPointObj.put("lon", wayPoint.get(i).getLongitude());
				    wayPointObj.put("lat", wayPoint.get(i).getLatitude());
				    wayPointArray.put(wayPointObj);
				}
			    wayPoints.put("wayPoint", wayPointArray);
			    // wayPoints is a JSONObject, not a Map, so toJSONValue falls through to
			    // stringer.value, which writes it as a nested object.
			    routesInfo.put("wayPoints", wayPoints);
		    }
			
			// The body is {"routesInfo":{...routesInfo...}}. A JSONException while building it
			// returns null before any bytes are sent.
			stringer = new JSONStringer();
			
			stringer.object();
			stringer.key("routesInfo");
			// toJSON writes routesInfo as the value of that key and recurses into the departure
			// and destination maps.
			toJSON(routesInfo, stringer);
			stringer.endObject();
		} catch (JSONException e1) {
			// Returning here means the request body was never written.
			return null;
		}
	    
		org.w3c.dom.Document doc = null;
		try {
			// getOutputStream connects and sends the headers. The UTF-8 JSON body follows.
			OutputStream os = https.getOutputStream();
			
			try {
				os.write(stringer.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
				
				try {
					DocumentBuilder dom = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					// getResponseCode waits for the reply. Any status other than 200 returns null
					// without reading the body.
					if(https.getResponseCode() == HttpsURLConnection.HTTP_OK) {
						
						InputStream is = https.getInputStream();
						InputStreamReader ir = new InputStreamReader(is);
						
						try {
							doc = dom.parse(new InputSource(ir));
						} finally {
							if(null != is) {
								MapUtils.closeStream(is);
							}
							if(null != ir){
								MapUtils.closeStream(ir);
							}
						}
						// disconnect is reached only after a 200 reply has been parsed.
						https.disconnect();
					}
					else { 
						return null; 
					}
				} catch(SAXException e) { 
					return null; 
				} catch(Exception e) { 
					return null; 
				}
			} catch (IOException e) {
				return null; 
			}
		} catch (IOException e) {
			return null;
		}
		
		// Only the parse path reaches this line, so a non-null result is always a parsed reply.
		return doc;
		
	}

    /**
     * Writes a map as a JSON object in the map's iteration order. Each key becomes text through
     * String.valueOf, so a null key becomes the key "null", and each value goes through
     * toJSONValue.
     */
    private void toJSON(Map<?, ?> map, JSONStringer stringer) throws JSONException {
        stringer.object();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            stringer.key(String.valueOf(entry.getKey()));
            toJSONValue(entry.getValue(), stringer);
        }
        stringer.endObject();
    }
    

    /**
     * Dispatches one value. Null becomes JSON null, collections and object arrays become arrays,
     * maps become nested objects, and primitive arrays are written element by element. Anything
     * else goes to stringer.value, which accepts strings, numbers, booleans and org.json objects.
     */
    private void toJSONValue(Object value, JSONStringer stringer) throws JSONException {
        if (value == null) {
            // This is how missing pathInfo entries appear in the body: as the JSON literal null,
            // not as an omitted key.
            stringer.value(null);
        } else if (value instanceof Collection<?>) {
            toJSON((Collection<?>) value, stringer);
        } else if (value instanceof Map<?, ?>) {
    		toJSON((Map<?, ?>) value, stringer);
        } else if (value.getClass().isArray()) {
        	
        	// Primitive arrays cannot be cast to Object[], so each element type gets its own loop.
        	// Bytes, shorts, ints and chars select the long overload of value and floats the
        	// double one, so a char 'A' is written as the number 65.
        	if(value.getClass().getComponentType().isPrimitive()) {
        		stringer.array();
        		if (value instanceof byte[]) {
        	        byte[] array = (byte[]) value;
        	        for (byte v : array) {
        	            stringer.value(v);
        	        }
        	    } else if (value instanceof short[]) {
        	        short[] array = (short[]) value;
        	        for (short v : array) {
        	            stringer.value(v);
        	        }
        	    } else if (value instanceof int[]) {
        	        int[] array = (int[]) value;
        	        for (int v : array) {
        	            stringer.value(v);
        	        }
        	    } else if (value instanceof float[]) {
        	        float[] array = (float[]) value;
        	        for (float v : array) {
        	            stringer.value(v);
        	        }
        	    } else if (value instanceof double[]) {
        	        double[] array = (double[]) value;
        	        for (double v : array) {
        	            stringer.value(v);
        	        }
        	    } else if (value instanceof char[]) {
        	        char[] array = (char[]) value;
        	        for (char v : array) {
        	            stringer.value(v);
        	        }
        	    } else if (value instanceof boolean[]) {
        	        boolean[] array = (boolean[]) value;
        	        for (boolean v : array) {
        	            stringer.value(v);
        	        }
        	    }
        		stringer.endArray();
        	} else {
        		// Non-primitive arrays, such as String[], reach the Object[] overload, which
        		// recurses element by element.
        		toJSON((Object[]) value, stringer);
        	}
		} else {
			// A value of an unsupported type makes stringer.value throw JSONException, which
			// findTimeMachineCarPath turns into a null result.
			stringer.value(value);
		}
    }
    

    /**
     * Each element goes back through toJSONValue, so nested arrays, maps and collections keep
     * their structure.
     */
    private void toJSON(Object[] array, JSONStringer stringer) throws JSONException {
    	stringer.array();
        for (Object a : array) {
            toJSONValue(a, stringer);
        }
    	stringer.endArray();
    }
    
    /**
     * Elements are written in the collection's iteration order; for a List that is index order.
     */
    private void toJSON(Collection<?> collection, JSONStringer stringer) throws JSONException {
    	stringer.array();
        for (Object o : collection) {
            toJSONValue(o, stringer);
        }
    	stringer.endArray();
    }

}
