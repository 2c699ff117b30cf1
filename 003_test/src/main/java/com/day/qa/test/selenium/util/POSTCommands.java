package com.day.qa.test.selenium.util;

import com.day.qa.test.selenium.testrunner.BaseTestCase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class POSTCommands {

	private final String editPageURL = "/bin/wcmcommand";
	private final String replicateURL = "/bin/replicate.json";
	private final String editUserURL = "/libs/cq/security/authorizables/POST";

	private StringBuffer response = new StringBuffer();
	private int responseStatus = 0;
	private String responseMessage = "";
	private String responseCreatedHandle = "";

	private static POSTCommands self = null;
	private HttpClient httpClient = null;

	private POSTCommands() {
		httpClient = new HttpClient();
		// Credentials are sent with the first request instead of waiting for a 401 challenge.
		httpClient.getParams().setAuthenticationPreemptive(true);
	}

	public void setAuthUser(String name, String password) {
		httpClient.getState().setCredentials(
				AuthScope.ANY,
				new UsernamePasswordCredentials(name, password));
	}

	/**
	 * Lazy creation without synchronization; all callers share one client and one set of
	 * credentials.
	 */
	public static POSTCommands getInstance() {
		if (self == null) {
			self = new POSTCommands();
		}
		return self;
	}

	/* File handling methods */
	public void uploadContentPackage(String packageAsResource) {
		// getResource returns null for a missing resource, which makes toURI throw a
		// NullPointerException here; a resource inside a jar has a URI that File rejects.
		URL resourceURL = this.getClass().getClassLoader()
				.getResource(packageAsResource);
		File contentPackage = null;
		try {
			contentPackage = new File(resourceURL.toURI());
		} catch (URISyntaxException e) {
			System.out.println("ERROR: Invalid Content Package Resource:"
					+ e.getMessage());
			return;
		}
		PostMethod post = new PostMethod(BaseTestCase.getBaseURL()
				+ "/crx/packmgr/service.jsp");

		try {
			Part[] parts = { new FilePart("file", contentPackage),
					new StringPart("install", "true") };
			post.setRequestEntity(new MultipartRequestEntity(parts, post
					.getParams()));
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: Could not open File" + e.getMessage());
			return;
		}

		int httpStatus = executePostMethod(post);
		if (httpStatus != HttpStatus.SC_OK) {
			System.err.println("FAILED HTTP Status:" + httpStatus);
		}
	}

	/* page editing methods */

	public void deletePage(String pagePath) {
		PostMethod post = new PostMethod(BaseTestCase.getBaseURL()
				+ editPageURL);
		post.setParameter("_charset_", "utf-8");
		post.setParameter("cmd", "deletePage");
		post.setParameter("force", "true");
		post.setParameter("path", pagePath);
		this.executePostMethod(post);
		this.checkSlingResponseStatus(HttpStatus.SC_OK);
	}

	public void movePage(String sourcePath, String destParentPath,
			String destName, ArrayList<String> adjustPages,
			ArrayList<String> publishPages) {

		// Per default keep the name.
		if (destName == null || destName.equals("")) {
			// Takes the text after the last slash, e.g. "/content/site/en" keeps the name "en".
			destName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1,
					sourcePath.length());
		}

		PostMethod post = new PostMethod(BaseTestCase.getBaseURL()
				+ editPageURL);
		post.setParameter("_charset_", "utf-8");
		post.setParameter("cmd", "movePage");
		post.setParameter("srcPath", sourcePath);
		post.setParameter("destParentPath", destParentPath);
		post.setParameter("destName", destName);
		// addParameter, unlike setParameter, appends, so each page becomes its own repeated adjust
		// or publish value.
		if (adjustPages != null && adjustPages.size() > 0) {
			for (int i = 0; i < adjustPages.size(); i++) {
				post.addParameter("adjust", adjustPages.get(i));
			}
		}
		if (publishPages != null && publishPages.size() > 0) {
			for (int i = 0; i < publishPages.size(); i++) {

				post.addParameter("publish", publishPages.get(i));
			}
		}
		this.executePostMethod(post);
		this.checkSlingResponseStatus(HttpStatus.SC_OK);
	}

	/**
	 * Creates a page below the given parent.
	 * 
	 * @return The handle of the created page or null
	 */
	public String createPage(String label, String title, String parentPath,
			String templatePath) {
		PostMethod post = new PostMethod(BaseTestCase.getBaseURL()
				+ editPageURL);
		// The browser status mode is requested so the reply is an HTML page whose Status, Message
		// and Path lines getResponse can parse; Path becomes the returned handle.
		post.setParameter(":status", "browser");
		post.setParameter("_charset_", "utf-8");
		post.setParameter("cmd", "createPage");
		post.setParameter("label", label);
		post.setParameter("title", title);
		post.setParameter("parentPath", parentPath);
		post.setParameter("template", templatePath);
		this.executePostMethod(post);
		boolean success = this.checkSlingResponseStatus(HttpStatus.SC_OK);
		if (success) {
			return responseCreatedHandle;
		} else {
			return null;
		}
	}

	/**
	 * Creates a tree of pages below rootPath, pagesPerLevel pages per parent
	 * and numLevels levels deep.
	 * 
	 * @return the handles of all created pages
	 */
	public ArrayList<String> createPageTree(String rootPath, int pagesPerLevel,
			int numLevels, String template, String labelPrefix,
			int randomLength, String labelPostfix) {

		ArrayList<String> pageHandles = new ArrayList<String>();

		// Label prefix can not be NULL
		if (labelPrefix == null) {
			labelPrefix = "";
		}

		if (labelPostfix == null) {
			labelPostfix = "";
		}

		// Start the recursion; the first level is created directly below
		// rootPath, so numLevels - 1 levels remain below it
		this.reqursivePageCreation(rootPath, template, labelPrefix,
				randomLength, labelPostfix, pagesPerLevel, pageHandles,
				numLevels - 1);
		return pageHandles;
	}

	public void activatePage(String pageHandle) {
		PostMethod post = new PostMethod(BaseTestCase.getBaseURL()
				+ replicateURL);
		post.setParameter("_charset_", "utf-8");
		post.setParameter("cmd", "Activate");
		post.setParameter("path", pageHandle);
		this.executePostMethod(post);
		this.checkSlingResponseStatus(HttpStatus.SC_OK);
	}

	/**
	 * currentLevel counts the levels still to create below the pages made in this call; 0 means
	 * this is the deepest level.
	 */
	private ArrayList<String> reqursivePageCreation(String parentPath,
			String template, String labelPrefix, int randomLength,
			String labelPostfix, int pagesPerLevel,
			ArrayList<String> handles, int currentLevel) {
		for (int pageCounter = 0; pageCounter < pagesPerLevel; pageCounter++) {
			String pageName = labelPrefix;
			// A randomLength of 0 names pages by their counter, so names repeat under each parent
			// but not among siblings; random names may collide.
			if (randomLength != 0) {
				pageName = pageName + getRandomName(randomLength);
			} else {
				pageName = pageName + pageCounter;
			}
			pageName = pageName + labelPostfix;

			String handle = this.createPage(pageName, pageName, parentPath,
					template);

			if (handle != null) {
				handles.add(handle);
			}

			// If createPage failed, handle is null and no deeper level is created below it.
			if (currentLevel != 0 && handle != null) {
				// go deeper
				this.reqursivePageCreation(handle, template, labelPrefix,
						randomLength, labelPostfix, pagesPerLevel, handles,
						currentLevel - 1);
			}
		}
		return handles;

	}

	/** User Operation */

	public void deleteUser(String userId) {
		// The user node lives in a folder named by the lowercased first letter of the id, e.g.
		// "Alice" maps to /home/users/a/Alice; an empty id throws StringIndexOutOfBoundsException.
		String targetURL = "/home/users/" + userId.toLowerCase().charAt(0)
				+ "/" + userId;

		PostMethod post = new PostMethod(BaseTestCase.getBaseURL() + targetURL);

		post.setParameter("_charset_", "utf-8");
		post.setParameter("deleteAuthorizable", userId);
		this.executePostMethod(post);
		this.checkSlingResponseStatus(HttpStatus.SC_OK);
	}

	public void deleteGroup(String groupId) {
		String targetURL = "/home/groups/" + groupId.toLowerCase().charAt(0)
				+ "/" + groupId;

		PostMethod post = new PostMethod(BaseTestCase.getBaseURL() + targetURL);

		post.setParameter("_charset_", "utf-8");
		post.setParameter("deleteAuthorizable", groupId);
		this.executePostMethod(post);
		this.checkSlingResponseStatus(HttpStatus.SC_OK);
	}

	public void createUser(String userId, String givenName, String familyName,
			String email, String password) {
		PostMethod post = new PostMethod(BaseTestCase.getBaseURL()
				+ editUserURL);
		post.setParameter("_charset_", "utf-8");
		post.setParameter("rep:userId", userId);
		post.setParameter("givenName", givenName);
		post.setParameter("familyName", familyName);
		post.setParameter("email", email);
		post.setParameter("rep:password", password);
		post.setParameter("rep:password", password);
		this.executePostMethod(post);
		this.checkSlingResponseStatus(HttpStatus.SC_CREATED);
	}

	public void createGroup(String groupName, String groupDescription) {
		PostMethod post = new PostMethod(BaseTestCase.getBaseURL()
				+ editUserURL);
		post.setParameter("_charset_", "utf-8");
		post.setParameter("groupName", groupName);
		post.setParameter("aboutMe", groupDescription);
		this.executePostMethod(post);
		this.checkSlingResponseStatus(HttpStatus.SC_CREATED);
	}

	/**
	 * Create the users.
	 * 
	 * @param numUsers
	 *            the numer of users to create
	 * @param prefix
	 *            the prefix to be added to the userName
	 * @param randomLength
	 *            the length of the additional random String
	 * @param postfix
	 *            the postfix to be added to the userName
	 * @param password
	 *            the password to be set, if null the userName is used as pwd.
	 * @return ArrayList<String> the generated userNames
	 */
	public ArrayList<String> createUsers(int numUsers, String prefix,
			int randomLength, String postfix, String password) {

		ArrayList<String> ids = new ArrayList<String>();

		// Prefix can not be NULL
		if (prefix == null) {
			prefix = "";
		}

		if (postfix == null) {
			postfix = "";
		}

		// One PostMethod is reused for every user; setParameter replaces rep:userId and
		// rep:password on each pass while the empty name and email fields stay.
		PostMethod post = new PostMethod(BaseTestCase.getBaseURL()
				+ editUserURL);
		post.setParameter("_charset_", "utf-8");
		post.setParameter("givenName", "");
		post.setParameter("familyName", "");
		post.setParameter("email", "");
		for (int i = 0; i < numUsers; i++) {
			String userId = prefix;
			if (randomLength != 0) {
				userId = userId + getRandomName(randomLength);
			} else {
				userId = userId + i;
			}
			userId = userId + postfix;

			post.setParameter("rep:userId", userId);
			if (password == null) {
				post.setParameter("rep:password", userId);
			} else {
				post.setParameter("rep:password", password);
			}
			this.executePostMethod(post);
			this.checkSlingResponseStatus(HttpStatus.SC_CREATED);
			// responseStatus is cleared before each request, so a failed request (for example a
			// transport error) or a body without a Status line does not add this id.
			if (responseStatus == HttpStatus.SC_CREATED) {
				ids.add(userId);
			}
		}

		return ids;
	}

	public void addUserToGroup(String userID, String[] groupNames) {

		// Same path scheme as deleteUser; every group name is sent as a repeated memberEntry
		// parameter.
		String targetURL = "/home/users/" + userID.toLowerCase().charAt(0)
				+ "/" + userID;

		PostMethod post = new PostMethod(BaseTestCase.getBaseURL() + targetURL);

		post.setParameter("_charset_", "utf-8");
		post.setParameter("memberAction", "memberOf");
		for (int i = 0; i < groupNames.length; i++) {
			post.addParameter("memberEntry", groupNames[i]);
		}
		this.executePostMethod(post);
		this.checkSlingResponseStatus(HttpStatus.SC_OK);
	}

	/**
	 * Helper method for the Sling response check
	 * 
	 * @param successStatus
	 *            the expected success status to be compared with the status
	 *            parsed from the last response
	 * @return true if the parsed status matches successStatus
	 */
	private boolean checkSlingResponseStatus(int successStatus) {
		if (responseStatus != successStatus) {
			System.err.println("FAILED Status:" + responseStatus + " Message:"
					+ responseMessage);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Executes the post and pulls the relevant data from the response body
	 * into the member fields responseStatus, responseMessage and
	 * responseCreatedHandle.
	 * 
	 * @param post
	 *            the request to execute
	 * @return the HTTP status code, or 0 if the request failed
	 */
	private int executePostMethod(PostMethod post) {

		int httpStatusCode = 0;
		responseStatus = 0;
		responseMessage = "";
		responseCreatedHandle = "";

		try {
			// responseStatus, responseMessage and responseCreatedHandle are shared fields on the
			// single instance; they are cleared above and hold what this response carries, so
			// calls must not overlap.
			httpStatusCode = httpClient.executeMethod(post);
			this.getResponse(post.getResponseBodyAsStream());

		} catch (HttpException e) {
			System.err.println("Fatal protocol violation: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("Fatal transport error: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Released in every case so the connection returns to the client's manager even after
			// an error.
			post.releaseConnection();
		}

		return httpStatusCode;
	}

	private void getResponse(InputStream in) throws IOException {

		// The buffer is cleared per request so it holds only the latest body.
		response.setLength(0);

		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		// read the response body line by line.
		for (String line = reader.readLine(); line != null; line = reader
				.readLine()) {

			if (line.contains("id=\"Status\"")) {
				// Status is parsed by deleting every non-digit on the line, so the markup must
				// hold no other digits; e.g. a line whose visible text is 201 yields 201. A line
				// with no digits makes parseInt throw, and that escapes to executePostMethod's
				// IOException-free path uncaught.
				responseStatus = Integer.parseInt(line.replaceAll("[^\\d]", ""));
			}

			if (line.contains("id=\"Message\"")) {
				// NOTE: Also takes ids and hrefs away.
				responseMessage = line.trim().replaceAll(
						"<[\\w|\\s|/|\"|=]*>", "");
			}

			if (line.contains("id=\"Path\"")) {
				// NOTE: Also takes ids and hrefs away.
				responseCreatedHandle = line.trim().replaceAll(
						"<[\\w|\\s|/|\"|=]*>", "");
			}
			response.append(line);
			response.append("\r\n");
		}
	}

	/** Util */
	/**
	 * Produce a random String of length.
	 * 
	 * @param length
	 *            the length of the resulting String
	 * @return a String
	 */
	private String getRandomName(int length) {

		// The pool has 52 characters and each one is drawn independently.
		String allowed = new String(
				"abcdefghijklmnopqrstuvwxyzABZDEFGHIJKLMNOPQRSTUVWXYZ");
		Random rand = new Random();
		StringBuffer res = new StringBuffer();

		for (int i = 0; i < length; i++) {
			int index = rand.nextInt(allowed.length());
			res.append(allowed.charAt(index));
		}

		return res.toString();
	}

}
