/*
 * Downloads an XML news feed on a worker thread, parses it with a SAX reader driven by
 * `NewsListXMLHandler`, and adds one inflated row per item to the screen's content layout.
 * `DownloadNewsAsyncTask` runs the sequence: `onPreExecute` shows the progress dialog,
 * `doInBackground` calls `downloadNews`, and `onPostExecute` builds the rows and dismisses the
 * dialog. Only `onPostExecute` touches `mContent`, and it runs on the UI thread. Tapping a row's
 * title or arrow flips the visibility of that row's summary and divider line. An analytics session
 * is opened in `onStart` and closed in `onStop`.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.objects.News;
import com.sysavan.mora.xml.NewsListXMLHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewsActivity extends Activity {
	/**
	 * The dialog id is the string resource id of its own message. It serves only as the key shared
	 * by `showDialog`, `dismissDialog` and `onCreateDialog`.
	 */
	public final static int DIALOG_PROGRESS_DOWNLOAD = R.string.preparingGame;
	private LinearLayout mContent;
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_screen);

		mContent = (LinearLayout) findViewById(R.id.layoutContent);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		new DownloadNewsAsyncTask().execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,
				"YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Returns null on any failure: a bad URL, parser setup, network or parse error. `list` is
	 * assigned only after `parse` returns, so a partly parsed feed is discarded.
	 */
	private LinkedList<News> downloadNews(String url) {
		LinkedList<News> list = null;

		try {
			URL aURL = new URL(url);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			/* Do not resolve external entities in the downloaded feed */
			try {
				// `setFeature` throws when the parser does not recognise or support a feature, and
				// the inner catch lets parsing go on either way.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser does not support these features
			}

			/* Create a new ContentHandler and apply it to the XML-Reader */
			NewsListXMLHandler newsListHandler = new NewsListXMLHandler(this);
			xr.setContentHandler(newsListHandler);

			/* Parse the xml-data from our URL. */
			InputStream in = aURL.openStream();
			// The `finally` block closes the stream even when `parse` throws; that exception then
			// reaches the outer catch and is logged.
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			/* The handler now provides the parsed data to us. */
			list = newsListHandler.getList();

		} catch (Exception e) {
			Log.e("Caffes", "CaffesQueryError", e);
		}

		return list;
	}

	/**
	 * Only the download progress id builds a dialog; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog;
		switch (id) {
		case DIALOG_PROGRESS_DOWNLOAD:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getResources().getString(
					R.string.preparingGame));
			progressDialog.setIndeterminate(true);
			return progressDialog;
		default:
			return null;
		}
	}

	private class DownloadNewsAsyncTask extends
			AsyncTask<Void, Void, LinkedList<News>> {

		@Override
		protected void onPostExecute(LinkedList<News> result) {
			if (result != null) {
				for (News n : result) {

					// Inflating with no parent and no attach gives a fresh detached row each time,
					// which `addView` then places in the list.
					final RelativeLayout newsView = (RelativeLayout) mInflater
							.inflate(R.layout.news_view, null, false);

					TextView tvTitle = (TextView) newsView
							.findViewById(R.id.textViewNewsTitle);
					tvTitle.setText(n.Title);
					// The title and the arrow each get a listener bound to this same row, so
					// either tap toggles the same pair of views.
					tvTitle.setOnClickListener(new MyClickListener(newsView));
					newsView.findViewById(R.id.imageViewArrowNext)
							.setOnClickListener(new MyClickListener(newsView));

					TextView tvSummary = (TextView) newsView
							.findViewById(R.id.textViewNewsSummary);
					// The summary is rendered as HTML markup rather than plain text.
					tvSummary.setText(Html.fromHtml(n.Summary));

					mContent.addView(newsView);
				}
			}

			try {
				// `dismissDialog` throws if this activity instance never showed the dialog; the
				// exception is swallowed so row building still completes.
				dismissDialog(DIALOG_PROGRESS_DOWNLOAD);
			} catch (Exception e) {
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_DOWNLOAD);
			super.onPreExecute();
		}

		@Override
		protected LinkedList<News> doInBackground(Void... params) {
			return downloadNews("http://phoneapi.provider.example/newsfeed.xml");
		}

	}

	/**
	 * Keeps the row itself rather than using the clicked view, because the click may come from
	 * either the title or the arrow.
	 */
	private class MyClickListener implements View.OnClickListener {

		private RelativeLayout mNewsView;
		public MyClickListener(RelativeLayout newsView) {
			mNewsView = newsView;
		}
		
		@Override
		public void onClick(View v) {
			View lineView = mNewsView.findViewById(R.id.imageViewNewsLine);
			View detailsView = mNewsView
					.findViewById(R.id.textViewNewsSummary);
			
			// Each view flips on its own current state, so the line and the summary stay in step
			// only if they start with the same visibility.
			if (lineView.getVisibility() == View.VISIBLE) {
				lineView.setVisibility(View.GONE);
			} else {
				lineView.setVisibility(View.VISIBLE);
			}
			
			if (detailsView.getVisibility() == View.VISIBLE) {
				detailsView.setVisibility(View.GONE);
			} else {
				detailsView.setVisibility(View.VISIBLE);
			}
		}	
	}
}
