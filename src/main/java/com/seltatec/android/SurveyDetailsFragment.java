/*
 * Shows a survey page in a WebView and lets the page ask, through a JavaScript bridge named
 * "Android", either to go back or to attach a photo. For a photo, a dialog offers the camera or
 * the gallery. The chosen image is sent as a multipart POST on a background thread, and the XML
 * reply is parsed into a status and two links. A Handler then passes these back into the page
 * through its returnToSurvey function. The upload thread writes the result fields and the Handler
 * reads them on the thread that created it. The survey URL and id must be set before onCreateView,
 * which loads the page only when the URL is non-null.
 */
package com.seltatec.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.seltatec.android.models.ConfigurationFactory;
import com.seltatec.android.models.User;

import de.velvilia.app.Constants;
import de.velvilia.app.R;
import de.velvilia.app.RespondiApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Acts as a click listener so that any view using it sends a Back key press to the hosting
 * activity.
 */
@SuppressLint("HandlerLeak")
public class SurveyDetailsFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Only the starting capacity of the stream that holds the compressed camera image; the stream
	 * grows past it if needed.
	 */
	public static final int IO_BUFFER_SIZE = 8192;

	private WebView webView;

	/**
	 * Loaded by onCreateView; while it is null, no page is loaded.
	 */
	private String surveyUrl;

	/**
	 * True while a photo request from the page is being handled. It stops onPageFinished from
	 * asking the page again, and returnResultToWebView or the cancel button clears it.
	 */
	private boolean photoUpload;

	/**
	 * Sent as the survey_id part; String.valueOf turns a null id into the text "null".
	 */
	private String surveyId;

	/**
	 * Set through the setter rather than taken from the lifecycle callbacks, and used only to
	 * restore the WebView in onCreateView.
	 */
	private Bundle savedInstanceState;

	/**
	 * Built on first use by getHttpClient and reused for later uploads.
	 */
	private DefaultHttpClient httpclient;

	/**
	 * Set when the camera is chosen and read back when request code 2 returns. The retained
	 * instance keeps it across a configuration change.
	 */
	private File cameraOutputFile;

	private Uri selectedImage;

	/**
	 * Created once and given this fragment as delegate. Scripts injected into the page store their
	 * answers in it, and the upload thread reads them later.
	 */
	private JavaScriptInterface javaScriptInterface;

	/**
	 * The next three fields are written by the upload thread and read by the Handler when it
	 * reports to the page.
	 */
	private String returnStatus;

	private String photoUrl;

	private String thumbnailUrl;

	/**
	 * True while the first page loads, so that onPageStarted does not open a second progress
	 * dialog on top of the loading dialog.
	 */
	private boolean initialPage = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A retained instance keeps this object and its fields across configuration changes, but
		// onCreateView still runs again with a new view and WebView.
		super.onCreate(savedInstanceState);

		// setup the fragment so it retain the state.
		this.setRetainInstance(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.survey_details, container,
				false);

		// A fresh view clears both photo flags so that the next finished page may ask for a photo
		// again.
		photoUpload = false;

		RespondiApplication.photoUploadDialog = false;

		// A dialog kept by the retained instance is reused rather than stacked.
		if (getProgressDialog() == null) {
			// Show progress dialog
			setProgressDialog(ProgressDialog.show(getActivity(), "",
					getString(R.string.loading), true));
		}

		setWebView((WebView) rootView.findViewById(R.id.survey_webview));

		// Restores only from a non-empty bundle; restoreState returns null when the bundle holds
		// no usable WebView state.
		if (getSavedInstanceState() != null && !getSavedInstanceState().isEmpty()) {
			if (getWebView().restoreState(getSavedInstanceState()) == null) {
				Log.d(Constants.TAG, "Restoring state failed!");
			} else {
				Log.i(Constants.TAG, "Restoring state succeeded.");
			}
		}

		// Enable JavaScript
		getWebView().getSettings().setJavaScriptEnabled(true);

		// Enable Plugins
		getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);

		getWebView().getSettings().setSupportZoom(true);

		getWebView().requestFocus(View.FOCUS_DOWN);

		// Focuses the WebView on each press and release so that form fields in the page can take
		// keyboard input. Returning false lets the WebView still handle the touch itself.
		getWebView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}

				return false;
			}
		});

		// The bridge is created only once but must be added to each new WebView. Every injected
		// script calls it by the name "Android".
		if (getJavaScriptInterface() == null) {
			JavaScriptInterface jsInterface = new JavaScriptInterface(
					getActivity());
			jsInterface.setDelegate(this);

			setJavaScriptInterface(jsInterface);
		}

		// JavaScript Interface
		getWebView().addJavascriptInterface(getJavaScriptInterface(), "Android");

		getWebView().setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error, shows a toast and replaces the page with empty HTML.
				Toast.makeText(getActivity(),
						getString(R.string.load_error_survey_details),
						Toast.LENGTH_SHORT).show();
				getWebView().loadData("<html></html>", "text/html", "UTF-8");
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The first finished load ends the loading dialog, and later ones end the "next
				// page" dialog.
				dismissDialogHandler.sendEmptyMessage(0);

				Log.d(Constants.TAG, "Finished loading: " + url);

				Log.d(Constants.TAG, "Calling hash top...");

				// The page's gotoActivities() result, made a string, or 'false' when the function
				// is missing, goes to setGotoActivities. The short sleep below waits before the
				// flag is read.
				view.loadUrl("javascript:(function() { "
						+ "Android.setGotoActivities(((typeof window.gotoActivities == 'function') ? ('' + gotoActivities()) : 'false')); "
						+ "})()");

				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				setInitialPage(false);

				Log.d(Constants.TAG, "isActivities: "
						+ getJavaScriptInterface().isActivities());

				// A page that asks for activities is left by sending a Back key press to the
				// activity.
				if (getJavaScriptInterface().isActivities()) {

					getActivity().dispatchKeyEvent(
							new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_BACK));
				} else if (!photoUpload) {
					// Without an upload in progress, asks the page for launchPhotoUpload(), then
					// checks the answer 500 ms later on this thread.
					view.loadUrl("javascript:(function() { "
							+ "Android.setPhotoUpload(((typeof window.launchPhotoUpload == 'function') ? ('' + launchPhotoUpload()) : 'false')); "
							+ "})()");

					Handler handler = new Handler();

					handler.postDelayed(new Runnable() {

						public void run() {
							// For a photo request, the page's variable name, thumbnail size and
							// language id go into the bridge, with defaults of null, 0 and 0 when
							// the functions are missing. The upload thread later leaves out each
							// optional part that still holds its default.
							if (getJavaScriptInterface().isPhoto()) {
								photoUpload = true;

								Log.d(Constants.TAG,
										"Starting photo upload activity...");

								getWebView()
										.loadUrl("javascript:(function() { "
												+ "Android.setVarname(((typeof window.getVarname == 'function') ? ('' + getVarname()) : null)); "
												+ "})()");

								getWebView()
										.loadUrl("javascript:(function() { "
												+ "Android.setThumbnailSize(((typeof window.getThumbnailSize == 'function') ? getThumbnailSize() : 0)); "
												+ "})()");

								getWebView()
										.loadUrl("javascript:(function() { "
												+ "Android.setLangId(((typeof window.getLangId == 'function') ? getLangId() : 0)); "
												+ "})()");

								launchDialog();
							}
						}

					}, 500);
				}
			}

			// After the first page, each new page load shows a "next page" dialog unless one is
			// already showing. The condition reduces to "no dialog, or a dialog that is not
			// showing".
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				Log.d(Constants.TAG, "Starting to load: " + url);

				if (!isInitialPage()) {
					if (getProgressDialog() == null
							|| (getProgressDialog() != null && !getProgressDialog()
									.isShowing())) {
						setProgressDialog(ProgressDialog.show(getActivity(),
								"", getString(R.string.loading_next_page),
								true));
					}
				}
			}

			// A URL ending in ".mp4" starts an ACTION_VIEW intent with type video/mp4. Any other
			// URL goes to the default handling.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.d(Constants.TAG, "shouldOverrideUrlLoading");

				boolean returnValue = false;

				if (url.endsWith(".mp4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setDataAndType(Uri.parse(url), "video/mp4");
					startActivity(intent);
				} else {
					returnValue = super.shouldOverrideUrlLoading(view, url);
				}

				return returnValue;
			}
		});

		String url = getSurveyUrl();

		if (url != null) {
			Log.d(Constants.TAG, "URL: " + url);

			// Marks the load as initial so that onPageStarted leaves the loading dialog alone.
			setInitialPage(true);

			// start the webview
			getWebView().loadUrl(url);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismisses the progress dialog and stops any load still running each time the fragment
		// pauses.
		dismissDialog();

		if (getWebView() != null) {
			getWebView().stopLoading();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the application-wide flag, since no photo dialog of this fragment can stay open
		// after it is destroyed.
		RespondiApplication.photoUploadDialog = false;

		dismissDialog();

		if (getWebView() != null) {
			getWebView().stopLoading();
		}
	}

	public void onClick(View view) {
		// Any click sends a Back key press to the activity.
		getActivity().dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The dialog cannot be dismissed without a choice. The camera option starts request 2 and the
	 * gallery option request 1, and both raise the application-wide flag while the other activity
	 * is open. Cancel reports "abort" to the page and ends the photo flow.
	 */
	public void launchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				getString(R.string.photo_dialog))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.photo_take),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						RespondiApplication.photoUploadDialog = true;

						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// The camera writes its full image to a fixed file in the external storage
						// root, so each capture overwrites the one before.
						cameraOutputFile = Environment
								.getExternalStorageDirectory();

						cameraOutputFile = new File(cameraOutputFile,
								"last_image.png");

						cameraIntent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(cameraOutputFile));

						// 2 = camera request
						startActivityForResult(cameraIntent, 2);
					}
				}).setNeutralButton(getString(R.string.photo_selection), 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						RespondiApplication.photoUploadDialog = true;

						Intent photoPickerIntent = new Intent(
								Intent.ACTION_PICK);

						photoPickerIntent.setType("image/*");

						// 1 = photo selection request
						startActivityForResult(photoPickerIntent, 1);
					}
				}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						RespondiApplication.photoUploadDialog = false;

						dialog.cancel();

						// Return to the survey
						returnResultToWebView("abort", null, null);

						photoUpload = false;
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Calls the page's returnToSurvey with the status and both links, or with null links when both
	 * are null. If only one link is null, it is passed as the string "null". Ends the photo flow
	 * in either case.
	 */
	public void returnResultToWebView(String returnStatus, String photoUrl,
			String thumbnailUrl) {
		if (photoUrl == null && thumbnailUrl == null) {
			getWebView().loadUrl(
					"javascript:(function() { " + "returnToSurvey('"
							+ escapeJavaScript(returnStatus) + "', null, null); "
							+ "})()");
		} else {
			getWebView().loadUrl(
					"javascript:(function() { " + "returnToSurvey('"
							+ escapeJavaScript(returnStatus) + "', '"
							+ escapeJavaScript(photoUrl) + "', '"
							+ escapeJavaScript(thumbnailUrl) + "'); "
							+ "})()");
		}

		photoUpload = false;
	}

	private static String escapeJavaScript(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '.' || c == '/'
					|| c == ':' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Built once: 60 s to connect, 6 s read timeout, HTTP/1.1, with http on port 80 and https on
	 * 443. It uses a thread-safe connection manager because uploads call it from a background
	 * thread.
	 */
	private HttpClient getHttpClient() {
		if (httpclient == null) {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 6000);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

			SchemeRegistry registry = new SchemeRegistry();

			registry.register(new Scheme("http", new PlainSocketFactory(), 80));

			registry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ThreadSafeClientConnManager multiThreadedConnectionManager = new ThreadSafeClientConnManager(
					httpParams, registry);

			httpclient = new DefaultHttpClient(multiThreadedConnectionManager,
					httpParams);
		}

		return this.httpclient;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(Constants.TAG, "Request Code: " + requestCode);
		Log.d(Constants.TAG, "Result Code: " + resultCode);

		// Any result other than OK, such as a cancelled camera or gallery, reopens the photo
		// dialog. An OK result with a request code other than 1 or 2 is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				Log.d(Constants.TAG, "Photo selection");

				selectedImage = data.getData();

				// A gallery URI is turned into a file path because the upload needs a File. A null
				// path is reported to the page as "error".
				String selectedImagePath = getRealPathFromURI(selectedImage);

				if (selectedImagePath != null) {
					uploadFromPath(null, selectedImagePath);
				} else {
					Log.d(Constants.TAG,
							"Upload failed, selectedImage path could not be resolved...");

					// Return to the survey
					returnResultToWebView("error", null, null);
				}
			} else if (requestCode == 2) {
				Log.d(Constants.TAG, "Photo from camera");

				// The camera writes to the EXTRA_OUTPUT file, so the upload reads that file rather
				// than the returned intent.
				if (cameraOutputFile != null) {
					uploadFromPath(cameraOutputFile,
							cameraOutputFile.getAbsolutePath());
				} else {
					// Return to the survey
					returnResultToWebView("error", null, null);
				}
			}
		} else {
			launchDialog();
		}
	}

	/**
	 * Opens the file, decodes it through its descriptor with the given options, and always closes
	 * the stream. Returns null if the file is missing or cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path, BitmapFactory.Options bfOptions) {
		Bitmap bm = null;

		File file = new File(path);

		FileInputStream fs = null;

		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Log.d(Constants.TAG, e.getMessage());
		}

		try {
			if (fs != null) {
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions);
			}
		} catch (IOException e) {
			Log.d(Constants.TAG, e.getMessage());
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					Log.d(Constants.TAG, e.getMessage());
				}
			}
		}

		return bm;
	}

	/**
	 * Only camera images are passed as imageToCompress: they are scaled down and written back over
	 * the same file before that path is uploaded. Gallery images are sent unchanged. The dialog
	 * opens here, and the background thread reports through the Handler.
	 */
	private void uploadFromPath(final File imageToCompress,
			final String selectedImagePath) {
		setProgressDialog(ProgressDialog.show(getActivity(), "",
				getString(R.string.uploading_image), true));
		// An earlier upload's links must not go back with this one's result.
		setPhotoUrl(null);
		setThumbnailUrl(null);

		Thread background = new Thread(new Runnable() {
			public void run() {

				if (imageToCompress != null) {
					try {
						BitmapFactory.Options bfOptions = new BitmapFactory.Options();
						bfOptions.inDither = false;
						bfOptions.inPurgeable = true;
						bfOptions.inInputShareable = true;
						bfOptions.inTempStorage = new byte[32 * 1024];

						Bitmap cameraBitmap = decodeBitmap(
								imageToCompress.getPath(), bfOptions);

						ByteArrayOutputStream bos = new ByteArrayOutputStream(IO_BUFFER_SIZE);

						Bitmap newBitmap;

						// Scales to a fixed size without keeping the aspect ratio: landscape
						// becomes 480x320 and anything else 320x480. A 4000x3000 photo becomes
						// 480x320, and a 3000x3000 one becomes 320x480.
						if (cameraBitmap.getWidth() > cameraBitmap.getHeight()) {
							newBitmap = Bitmap.createScaledBitmap(cameraBitmap,
									480, 320, false);
						} else {
							newBitmap = Bitmap.createScaledBitmap(cameraBitmap,
									320, 480, false);
						}

						// PNG is lossless, so the quality value 70 has no effect.
						newBitmap.compress(Bitmap.CompressFormat.PNG, 70, bos);

						newBitmap.recycle();

						byte[] bitmapData = bos.toByteArray();

						// Writing the bytes back replaces the full camera image with the small
						// one. Any failure is only printed, and the upload goes on with whatever
						// the file holds.
						FileOutputStream fos = new FileOutputStream(
								imageToCompress);
						fos.write(bitmapData);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				HttpClient httpclient = getHttpClient();

				// The target is the website host followed by the upload URI. When the combined
				// string is empty, no request is made and the page gets "success" with fixed
				// placeholder links.
				String url = ConfigurationFactory
						.getConfiguration(getActivity()).getWebsiteHost()
						+ ConfigurationFactory.getConfiguration(getActivity())
								.getImageFileUploadUri();

				if (url == null || url.length() <= 0) {
					Log.d(Constants.TAG, "Demo Mode...");

					setReturnStatus("success");
					setPhotoUrl("http://localhost/demo.png");
					setThumbnailUrl("http://localhost/demo-thumbnail.png");

					handler.sendEmptyMessage(0);

					return;
				}

				Log.d(Constants.TAG, "Uploading to: " + url);

				HttpPost httppost = new HttpPost(url);

				// Add Data
				try {
					// The parts are picture, survey_id, then email and password of the stored app
					// user (skipped if this fails), and optional varname, lang_id and
					// thumbnail_size.
					MultipartEntity entity = new MultipartEntity();

					Log.d(Constants.TAG, "Path of selected image: "
							+ selectedImagePath);
					FileBody fileBody = new FileBody(new File(selectedImagePath));

					entity.addPart("picture", fileBody);

					Log.d(Constants.TAG, "Survey Id: " + getSurveyId());
					entity.addPart("survey_id", new StringBody(String
							.valueOf(getSurveyId())));

					try {
						User user = User.getAppUser(PreferenceManager
								.getDefaultSharedPreferences(getActivity()));

						entity.addPart("email", new StringBody(user.getEmail()));
						entity.addPart("password", new StringBody(user
								.getPassword()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (getJavaScriptInterface().getVarname() != null) {
						entity.addPart("varname", new StringBody(
								getJavaScriptInterface().getVarname()));
					}
					
					if (getJavaScriptInterface().getLangId() > 0) {
						entity.addPart("lang_id", new StringBody(
								"" + getJavaScriptInterface().getLangId()));
					}
					
					if (getJavaScriptInterface().getThumbnailSize() > 0) {

						entity.addPart("thumbnail_size", new StringBody(
								"" + getJavaScriptInterface()
										.getThumbnailSize()));
					}

					httppost.setEntity(entity);

					// Execute the upload and wait for the response
					HttpResponse response = httpclient.execute(httppost);

					Log.d(Constants.TAG,
							"Statuscode: "
									+ response.getStatusLine().getStatusCode());

					// Only status 200 is parsed; any other status is reported as "error".
					if (response.getStatusLine().getStatusCode() == 200) {
						// Parse XML results here...
						try {
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							DocumentBuilder builder = factory
									.newDocumentBuilder();

							// Never resolve external entities from the response
							builder.setEntityResolver(new EntityResolver() {
								public InputSource resolveEntity(String publicId,
										String systemId) {
									return new InputSource(new StringReader(""));
								}
							});

							Document dom = builder.parse(response.getEntity()
									.getContent());

							Element root = dom.getDocumentElement();

							// Reads direct children of the root: status, photo-url and
							// thumbnail-url each take their first child's value, and other nodes
							// are ignored. An element with no text child throws, which the catch
							// turns into "error".
							for (int i = 0; i < root.getChildNodes()
									.getLength(); i++) {
								Node item = root.getChildNodes().item(i);

								Log.d(Constants.TAG,
										"Node Name: " + item.getNodeName());

								if (item.getNodeName().equals("status")) {
									setReturnStatus(item.getFirstChild()
											.getNodeValue());

									Log.d(Constants.TAG,
											"Status: " + getReturnStatus());
								}
								if (item.getNodeName().equals("photo-url")) {
									setPhotoUrl(item.getFirstChild()
											.getNodeValue());

									Log.d(Constants.TAG,
											"Photo URL: " + getPhotoUrl());
								}
								if (item.getNodeName().equals("thumbnail-url")) {
									setThumbnailUrl(item.getFirstChild()
											.getNodeValue());

									Log.d(Constants.TAG,
											"Thumbnail URL: "
													+ getThumbnailUrl());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.d(Constants.TAG,
									"XML Parsing Exception: " + e.getMessage());

							setReturnStatus("error");
						}
					} else {
						setReturnStatus("error");
					}

					// Each path through the upload ends with exactly one Handler message.
					handler.sendEmptyMessage(0);
				} catch (ClientProtocolException e) {
					Log.e(Constants.TAG,
							"ClientProtocolException: " + e.getMessage());

					setReturnStatus("error");

					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					Log.e(Constants.TAG, "IOException: " + e.getMessage());

					setReturnStatus("error");

					handler.sendEmptyMessage(0);
				}
			}
		});

		background.start();
	}

	/**
	 * Built in a field initializer, so it handles messages on the thread that created the
	 * fragment. It dismisses the upload dialog and sends the stored results to the page. A null
	 * status is logged as "error" but passed on, where escaping turns it into "null".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();

			Log.d(Constants.TAG, "Calling JS method to finish upload...");

			Log.d(Constants.TAG,
					"Return Status: "
							+ (getReturnStatus() != null ? getReturnStatus()
									: "error"));

			Log.d(Constants.TAG, "Photo URL: " + getPhotoUrl());
			Log.d(Constants.TAG, "Thumbnail URL: " + getThumbnailUrl());

			// Return to the survey
			returnResultToWebView(getReturnStatus(), getPhotoUrl(),
					getThumbnailUrl());
		}
	};

	/**
	 * Queries the media provider for the DATA column and takes the first row. A missing cursor,
	 * missing column or empty result gives null.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
				null, null);
		// A link without a file path (no cursor, no such column or no row) gives null.
		if (cursor == null) {
			return null;
		}
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);

		return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}

	public JavaScriptInterface getJavaScriptInterface() {
		return javaScriptInterface;
	}

	public void setJavaScriptInterface(JavaScriptInterface javaScriptInterface) {
		this.javaScriptInterface = javaScriptInterface;
	}

	public String getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(String returnStatus) {
		this.returnStatus = returnStatus;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public String getSurveyUrl() {
		return surveyUrl;
	}

	public void setSurveyUrl(String surveyUrl) {
		this.surveyUrl = surveyUrl;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public Bundle getSavedInstanceState() {
		return savedInstanceState;
	}

	/**
	 * Must be called before onCreateView for the WebView state to be restored.
	 */
	public void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}

	public boolean isInitialPage() {
		return initialPage;
	}

	/**
	 * Set to true before the first load and to false after each finished page.
	 */
	public void setInitialPage(boolean initialPage) {
		this.initialPage = initialPage;
	}
}
