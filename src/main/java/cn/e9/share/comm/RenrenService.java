/*
 * Publishes a status to Renren by logging in with an email and password through the site's login
 * form. login posts the form, re-posts it to each 301 or 302 Location until another status comes
 * back, and then takes the publisher_form_ticket value out of the final page. publishStatus calls
 * login and posts the status with that ticket on the same HttpClient, so the cookies from the
 * login go with it. verifyUserInfo runs the same login and only reports whether a ticket was
 * found; setUserInfo must be called first, since both read the email and password fields.
 */
package cn.e9.share.comm;

import cn.e9.share.util.HttpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RenrenService implements StatusPublisher{	
	private String email = null;
	private String password = null;
	/**
	 * login and verifyUserInfo replace this with a new client before each use, and publishStatus
	 * shuts its connection manager down when done.
	 */
	private HttpClient client = new DefaultHttpClient();
	

	@Override
	public boolean publishStatus(String status) {
		HttpResponse response = null;
		boolean res = false;
		try {			
			// login throws on any failure, and the catch-all below turns that into a false result.
			String ticket = login();
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair(RenrenConstant.StatusCName, status));
			pairs.add(new BasicNameValuePair(RenrenConstant.StatusRawName, status));
			pairs.add(new BasicNameValuePair(RenrenConstant.PublisherFormTicketName, ticket));
			pairs.add(new BasicNameValuePair(RenrenConstant.StatusRequestTokenName, ticket));

			HttpEntity statusEntity = new UrlEncodedFormEntity(pairs,"UTF-8");
			HttpPost postRequest = new HttpPost(RenrenConstant.postStatusUrl);
			postRequest.setEntity(statusEntity);

			response = client.execute(postRequest);
			int statusCode = response.getStatusLine().getStatusCode();

			// Any 2xx status counts as success here, while login accepts only exactly 200.
			if (statusCode >= 200 && statusCode < 300)
				res = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace(); 
		} finally {
			// Shuts down the client that login created; the next login builds a new one.
			client.getConnectionManager().shutdown();
		}
	
		return res;

	}

	@Override
	public void setUserInfo(String email, String passwd) {
		this.email = email;
		this.password = passwd;
	}
	
	public String login() throws Exception{

		client = new DefaultHttpClient();	
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair(RenrenConstant.DomainName,RenrenConstant.DomainValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.IsPLoginName,RenrenConstant.IsPLoginValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.FormName,RenrenConstant.FormValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.MethodName,RenrenConstant.MethodValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.SubmitName,RenrenConstant.SubmitValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.EmailName,email));
		pairs.add(new BasicNameValuePair(RenrenConstant.PasswordName,password));
		HttpPost postRequest = null;
		HttpResponse response;
		// Stays 400 if the first execute throws, so the check after the try reports Login Error!
		// Error Code: 400.
		int statusCode =  400;
		String resStr = null;

		try {
			HttpEntity loginEntity = new UrlEncodedFormEntity(pairs,"UTF-8");
			postRequest = new HttpPost(RenrenConstant.initLoginUrl);
			postRequest.setEntity(loginEntity);
			response = client.execute(postRequest);
			statusCode = response.getStatusLine().getStatusCode();
			// Follow redirects, re-posting the login form each time
			while (true) {
				// Only 301 and 302 are followed; any other code, 200 or otherwise, ends the loop
				// and its body is read.
				if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {										
					postRequest.abort();

					Header locationHeader = response.getFirstHeader("Location");

					if (locationHeader != null) {
						String location = locationHeader.getValue();									
						postRequest = new HttpPost(location);								
						// UrlEncodedFormEntity is repeatable, so the same login form can be sent
						// again to the redirect target.
						postRequest.setEntity(loginEntity);
						response = client.execute(postRequest);
						statusCode = response.getStatusLine().getStatusCode(); 
					}
					else{
						// The catch-all below catches this, and statusCode is still 301 or 302, so
						// the check after the try throws with that code instead.
						throw (new Exception("Cannot find location for redirect!"));
					}
				} else {
					resStr = HttpUtil.getContentFormStream(response.getEntity().getContent());
					break;
				}
			}								

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}finally{
			// Releases the connection of the last request whether or not the loop finished; the
			// client itself stays open for publishStatus.
			postRequest.abort();
		}
		// A 200 page that lacks the ticket still fails below, with Cannot find ticket!
		if (statusCode != HttpStatus.SC_OK) {
			throw(new Exception("Login Error! Error Code: " + statusCode));
		} 
								
        // Matches the hidden field's id, then whitespace, then a value attribute, and captures the
        // non-space characters up to the next quote: id="publisher_form_ticket" value="abc123"
        // gives abc123.
        Pattern ptn = Pattern.compile("id=\"" + RenrenConstant.PublisherFormTicketName + "\"\\s+?value=\"(\\S+?)\"", Pattern.MULTILINE);
        Matcher m = ptn.matcher(resStr);

		if (!m.find()) {
			throw(new Exception("Cannot find ticket!"));
		}
								
		return m.group(1);
								
	}

	@Override
	public boolean verifyUserInfo() throws Exception{

		client = new DefaultHttpClient();

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair(RenrenConstant.DomainName,RenrenConstant.DomainValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.IsPLoginName,RenrenConstant.IsPLoginValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.FormName,RenrenConstant.FormValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.MethodName,RenrenConstant.MethodValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.SubmitName,RenrenConstant.SubmitValue));
		pairs.add(new BasicNameValuePair(RenrenConstant.EmailName,email));
		pairs.add(new BasicNameValuePair(RenrenConstant.PasswordName,password));

		HttpPost postRequest = null;
		HttpResponse response;
		int statusCode =  400;
		String resStr = null;

		try {
			HttpEntity loginEntity = new UrlEncodedFormEntity(pairs,"UTF-8");
			postRequest = new HttpPost(RenrenConstant.initLoginUrl);
			postRequest.setEntity(loginEntity);
			response = client.execute(postRequest);
			statusCode = response.getStatusLine().getStatusCode();
			while (true) {
				if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {										
					postRequest.abort();

					Header locationHeader = response.getFirstHeader("Location");

					if (locationHeader != null) {
						String location = locationHeader.getValue();									
						postRequest = new HttpPost(location);								
						postRequest.setEntity(loginEntity);
						response = client.execute(postRequest);
						statusCode = response.getStatusLine().getStatusCode(); 
					}
					else{
						throw (new Exception("Cannot find location for redirect!"));
					}
				} else {
					resStr = HttpUtil.getContentFormStream(response.getEntity().getContent());
					break;
				}
			}								

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}finally{
			postRequest.abort();
			// Unlike login, this also shuts the client down, so the session from this check is not
			// kept for a later publishStatus.
			client.getConnectionManager().shutdown();
		}
		if (statusCode != HttpStatus.SC_OK) {
			throw(new Exception("Login Error! Error Code: " + statusCode));
		} 
								
        Pattern ptn = Pattern.compile("id=\"" + RenrenConstant.PublisherFormTicketName + "\"\\s+?value=\"(\\S+?)\"", Pattern.MULTILINE);
        Matcher m = ptn.matcher(resStr);

		if (!m.find()) {
			throw(new Exception("Cannot find ticket!"));
		}

		// A successful find always captures group 1, so this method either returns true or throws;
		// it never returns false.
		if(m.group(1) != null)
			return true;

		return false;
	}
}
