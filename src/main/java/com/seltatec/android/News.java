/*
 * Lists items from an RSS feed whose URL comes from the configuration, and reloads the whole list
 * on every onResume. loadNews shows a progress dialog and fetches and parses the feed on a
 * separate thread into row models. Each row holds a title, a date-plus-summary subline, the
 * publication date and a tag-stripped description. The rows are posted to a handler on the UI
 * thread, which appends them and creates the adapter on first use. Tapping a row opens NewsDetails
 * with that item's title, date and description. Lifecycle events are reported to
 * RespondiApplication.
 */
package com.seltatec.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatec.android.models.ConfigurationFactory;

import de.velvilia.app.Constants;
import de.velvilia.app.R;
import de.velvilia.app.RespondiApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

@SuppressLint("HandlerLeak")
public class News extends ListActivity {
	private ProgressDialog dialog;
	private NewsAdapter newsAdapter;
	private Menu globalMenu = null;
	private ArrayList<NewsItemRowModel> newsItemRowModels = new ArrayList<NewsItemRowModel>();

	/**
	 * getView and getCount call getNewsItemRowModels() each time, while getItem, used by the click
	 * listener, reads the list passed to the super constructor. These agree only while the field
	 * keeps the same list object.
	 */
	class NewsAdapter extends ArrayAdapter<NewsItemRowModel> {
		Activity context;

		public NewsAdapter(Activity context) {
			super(context, R.layout.news_list_item, getNewsItemRowModels());
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RowViewWrapper rowViewWrapper = null;
			View row = convertView;

			// A new row is inflated once and gets a wrapper in its tag. Recycled rows reuse that
			// wrapper, so child lookups are not repeated.
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.news_list_item, null);
				rowViewWrapper = new RowViewWrapper(row);
				row.setTag(rowViewWrapper);
			} else {
				rowViewWrapper = (RowViewWrapper) row.getTag();
			}

			// Guards against binding while the list is empty after a reload has just cleared it.
			if (getNewsItemRowModels().size() > 0) {
				NewsItemRowModel newsItemRowModel = getNewsItemRowModels().get(
						position);

				TextView titleLabel = rowViewWrapper.getTitleLabel();
				titleLabel.setText(newsItemRowModel.getTitle());

				TextView dateLabel = rowViewWrapper.getDateLabel();
				dateLabel.setText(newsItemRowModel.getSubline());
			}

			return (row);
		}

		@Override
		public int getCount() {
			return getNewsItemRowModels().size();
		}
	}

	/**
	 * Caches a row's child views, looking each one up on first access only.
	 */
	class RowViewWrapper {
		View base;

		TextView titleLabel;

		TextView dateLabel;

		ImageView nextImage;

		public RowViewWrapper(View base) {
			this.base = base;
		}

		public TextView getTitleLabel() {
			if (titleLabel == null) {
				titleLabel = (TextView) base.findViewById(R.id.title_label);
			}
			return titleLabel;
		}

		public TextView getDateLabel() {
			if (dateLabel == null) {
				dateLabel = (TextView) base.findViewById(R.id.date_label);
			}
			return dateLabel;
		}

		public ImageView getNextImage() {
			if (nextImage == null) {
				nextImage = (ImageView) base.findViewById(R.id.row_symbol1);
			}
			return (nextImage);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news);
		RespondiApplication.activityCreated();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RespondiApplication.activityResumed();

		// Runs on every resume, including a return from NewsDetails, so the feed is fetched again
		// each time.
		reloadNews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		RespondiApplication.activityPaused();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running must not dismiss the dialog after its window is gone.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void reloadNews() {
		// Cleared first so a reload does not append duplicate items; the list is told at once.
		getNewsItemRowModels().clear();
		if (getNewsAdapter() != null) {
			getNewsAdapter().notifyDataSetChanged();
		}
		loadNews();
	}

	private void loadNews() {
		dialog = ProgressDialog.show(this, "", getString(R.string.loading_news),
				true);
		// The feed is loaded and its rows built on a thread of their own; the handler then adds
		// and shows them on the UI thread.
		new Thread(new Runnable() {
			private RSSReader reader;

			public void run() {
				// Formats dates as month/day, so the fifth of March shows as 03/05.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd",
						Locale.GERMANY);
				reader = new RSSReader();
				final ArrayList<NewsItemRowModel> rows = new ArrayList<NewsItemRowModel>();

				String uri = ConfigurationFactory
						.getConfiguration(getApplicationContext())
						.getRssFeedUrl();
				RSSFeed feed;
				// Any failure while loading or parsing is only printed. Rows built before it are
				// still posted, possibly none, and the dialog is still closed.
				try {
					feed = reader.load(uri);

					Log.d(Constants.TAG, "Items: " + feed.getItems().size());
					for (RSSItem item : feed.getItems()) {

						NewsItemRowModel newsItemRowModel = new NewsItemRowModel();
						newsItemRowModel.setTitle(item.getTitle());

						String subline = "";

						String itemSummary = "";
						if (item.getDescription() != null) {
							int length = item.getDescription().length();
							// Removes tags, newlines and &nbsp;. The cut length is taken from the
							// raw description, capped at 40 and then at the cleaned length. Raw
							// "<p>Hello</p>" (12 chars) cleans to "Hello", is cut at min(12,5)=5
							// and becomes "Hello...". The ellipsis is always added.
							itemSummary = item.getDescription()
									.replaceAll("\\<.*?>", "").replaceAll("\\n", "")
									.replaceAll("&nbsp;", " ").trim();
							if (length > 40) {
								length = 40;
							}
							itemSummary = itemSummary.substring(0,
									Math.min(length, itemSummary.length()));
							itemSummary = itemSummary + "...";
						}

						// With a date the subline reads "03/05: Hello...". Without one it is just
						// the summary, which is empty when there is no description.
						if (item.getPubDate() != null) {
							subline += sdf.format(item.getPubDate()) + ": "
									+ itemSummary;
						} else {
							subline = itemSummary;
						}

						newsItemRowModel.setSubline(subline);
						newsItemRowModel.setPubDate(item.getPubDate());
						// The stored description keeps newlines and &nbsp;, and only tags are
						// removed here. NewsDetails replaces the &nbsp; before showing it.
						newsItemRowModel.setDescription(item.getDescription() != null ? item.getDescription()
								.replaceAll("\\<.*?>", "").trim() : null);

						rows.add(newsItemRowModel);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				dialog.dismiss();
				// The rows list travels as the message object to the handler, which was created
				// with the activity on the UI thread.
				handler.obtainMessage(0, rows).sendToTarget();
			}
		}).start();
	}

	/**
	 * Each message adds the rows it carries. The first message creates the adapter and click
	 * listener, and later messages only refresh the list.
	 */
	private volatile Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The unchecked cast matches the list type that loadNews sends.
			getNewsItemRowModels().addAll((ArrayList<NewsItemRowModel>) msg.obj);
			if (getNewsAdapter() == null) {
				setNewsAdapter(new NewsAdapter(News.this));

				getListView().setAdapter(getNewsAdapter());
				getListView().setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								NewsItemRowModel newsItemRowModel = (NewsItemRowModel) getListView()
										.getAdapter().getItem(position);

								if (newsItemRowModel != null) {
									Intent intent = new Intent(News.this,
											NewsDetails.class);
									intent.putExtra("title",
											newsItemRowModel.getTitle());
									// The date goes in as the Date object, possibly null, and
									// NewsDetails formats it itself.
									intent.putExtra("date",
											newsItemRowModel.getPubDate());
									intent.putExtra("description",
											newsItemRowModel.getDescription());
									startActivity(intent);
								}
							}
						});

			} else {
				getNewsAdapter().notifyDataSetChanged();
			}
		}
	};

	public ArrayList<NewsItemRowModel> getNewsItemRowModels() {
		return newsItemRowModels;
	}

	public void setNewsItemRowModels(
			ArrayList<NewsItemRowModel> newsItemRowModels) {
		this.newsItemRowModels = newsItemRowModels;
	}

	public NewsAdapter getNewsAdapter() {
		return newsAdapter;
	}

	public void setNewsAdapter(NewsAdapter newsAdapter) {
		this.newsAdapter = newsAdapter;
	}

	public Menu getGlobalMenu() {
		return this.globalMenu;
	}

	public void setGlobalMenu(Menu globalMenu) {
		this.globalMenu = globalMenu;
	}
}
