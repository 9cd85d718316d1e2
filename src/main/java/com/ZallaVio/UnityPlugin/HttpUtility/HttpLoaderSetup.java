/*
 * Holds one request's settings: base URL, GET, POST and file parameter maps, the save path, and
 * whether a download resumes or rewrites. url() appends the URL-encoded GET parameters as a query
 * string, and the temporary path is the save path plus ".tmp".
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

import android.net.Uri;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpLoaderSetup {

	public String baseUrl = null;
	public String saveFileName = null;
	public HashMap<String, String> post =new HashMap<String, String>();
	public HashMap<String, String> get =new HashMap<String, String>();
	public HashMap<String, String> file =new HashMap<String, String>();
	/**
	 * Rewrite is the default, so resuming needs an explicit fileResume() call.
	 */
	public LoaderControl control = LoaderControl.FileRewrite;
	
	public String url(){
		return get.isEmpty() ? baseUrl : String.format("%s?%s", baseUrl, queryString());
	}
	
	public String saveTmpFileName(){
		return String.format("%s%s", saveFileName,  ".tmp");
	}
	
	public URL parsedURL() throws Exception{
		return new URL(url());
	}
	
	public void addGet(String key, String value){
		get.put(key, value);
	}
	
	public void addPost(String key, String value){
		post.put(key, value);
	}
	
	public void addFile(String key, String value){
		file.put(key, value);
	}
	
	public void fileResume(){
		control = LoaderControl.FileResume;
	}
	
	public void fileRewrite(){
		control = LoaderControl.FileRewrite;
	}
	
	private String queryString(){
		ArrayList<String> params = new ArrayList<String>();
		for (Map.Entry<String, String> item : get.entrySet()) {
			// Keys and values are escaped, so key "a b" with value "1&2" becomes "a%20b=1%262";
			// order follows HashMap iteration, not insertion.
			params.add(String.format("%s=%s", Uri.encode(item.getKey()), Uri.encode(item.getValue())));
		}
		StringBuilder sb = new StringBuilder();
		// Taking the first entry out avoids a leading ampersand; url() only calls this when at
		// least one GET parameter exists.
		sb.append(params.remove(0));
		for (String param : params) {
			sb.append("&");
			sb.append(param);
		}
		return sb.toString();
	}
}
