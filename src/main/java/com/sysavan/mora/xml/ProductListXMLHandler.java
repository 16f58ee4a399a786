/*
 * SAX handler that rebuilds the stored product catalogue from a product feed. Parsing starts by
 * wiping the product table and every saved image, then storing five fixed products from app
 * resources. Each item element's attributes become a Product; at its closing tag up to two images
 * are downloaded, saved as PNG under the product id, and the product is written. The end adds one
 * more fixed product and closes the database, which the constructor opened, so one handler serves
 * one parse. DownloadThread.MUST_STOP is polled at each callback and after each download, throwing
 * SAXException to abort the parse.
 */
package com.sysavan.mora.xml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sysavan.gemorolib.utils.EscapeChars;
import com.sysavan.mora.R;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.objects.Product;
import com.sysavan.mora.service.DownloadThread;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("deprecation")
public class ProductListXMLHandler extends DefaultHandler
{
	private boolean		     isItem	= false;
	Product	                 mProduct;
	String	                 Error;

	private Context					context;

	/**
	 * Holds the latest downloaded image; each download overwrites it.
	 */
	private Bitmap					mBmp;

	DbAdapter				 dbAdapter;

	public ProductListXMLHandler(Context ctx)
	{
		this.context = ctx;
		dbAdapter = new DbAdapter(context);

		dbAdapter.open();
	}

	@Override
	public void startDocument() throws SAXException
	{
		// Clearing runs before the stop check, so a stop at this point leaves the products and
		// images removed and none re-added.
		dbAdapter.clearProducts();
		ImageUtils.deleteAll();
		// Throwing SAXException is how the stop flag ends parsing, since the parser passes it out
		// of parse.
		if (DownloadThread.MUST_STOP)
			throw new SAXException("Must stop start document!");
		addFrietProducts();
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException
	{
		if (DownloadThread.MUST_STOP)
			throw new SAXException("Must stop end document!");
		// Saved after all feed items, so this fixed product is written last.
		addOverigeProduct();
		// The null check keeps a second endDocument from closing an already released adapter.
		if (dbAdapter != null)
		{
			dbAdapter.close();
			dbAdapter = null;
		}
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
	{
		if (DownloadThread.MUST_STOP)
			throw new SAXException("Must stop start element!");
		if (localName.compareTo("item") == 0)
		{
			mProduct = new Product();
			isItem = true;
			String tmp = atts.getValue("id");
			if (tmp != null)
				mProduct.WebId = tmp;

			tmp = atts.getValue("productid");
			if (tmp != null)
				mProduct.ProductId = tmp;

			tmp = atts.getValue("description");
			if (tmp != null)
			{
				// Only this exact description is rewritten, to the hyphenated spelling.
				if (tmp.compareTo("Goulashkroket") == 0)
				{
					tmp = "Goulash-kroket";
				}

				mProduct.Description = tmp;
			}
			tmp = atts.getValue("imageurl");
			if (tmp != null)
				mProduct.ImageURL = tmp;

			tmp = atts.getValue("largeurl");
			if (tmp != null)
				mProduct.LargeURL = tmp;

			tmp = atts.getValue("type");
			if (tmp != null)
				mProduct.Type = tmp;

		}

		super.startElement(namespaceURI, localName, qName, atts);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (DownloadThread.MUST_STOP)
			throw new SAXException("Must stop end element 0 !");
		if (localName.compareTo("item") == 0)
		{
			// With a large image, it takes the plain id and the small one gets "-2": id "42" with
			// both URLs gives 42.png and 42-2.png, while with only imageurl the small image is
			// 42.png.
			String smallImageSuffix = "";
			if (mProduct.LargeURL.length() > 0)
			{
				mBmp = downloadBitmap(fixURL(mProduct.LargeURL));
				// Checked right after each download, since a download can take long.
				if (DownloadThread.MUST_STOP)
					throw new SAXException("Must stop end element 1 !");
				// downloadBitmap returns null instead of throwing, and saveBitmap catches its own
				// errors, so the product is still saved below.
				ImageUtils.saveBitmap(mProduct.ProductId, mBmp);
				smallImageSuffix = "-2";
			}
			if (mProduct.ImageURL.length() > 0)
			{
				mBmp = downloadBitmap(fixURL(mProduct.ImageURL));
				if (DownloadThread.MUST_STOP)
					throw new SAXException("Must stop end element 2 !");
				ImageUtils.saveBitmap(mProduct.ProductId + smallImageSuffix, mBmp);
			}

			if (DownloadThread.MUST_STOP)
				throw new SAXException("Must stop end element 3 !");

			dbAdapter.saveProduct(mProduct);

			isItem = false;
		}
		super.endElement(namespaceURI, localName, qName);
	}

	private String fixURL(String url)
	{
		// After EscapeChars.fromURL, spaces become %20 so HttpGet accepts the URL, e.g. "img/big
		// fries.png" becomes "img/big%20fries.png".
		String value = EscapeChars.fromURL(url);
		value = value.replace(" ", "%20");

		return value;
	}

	/**
	 * Returns null on a non-200 status, a missing entity, data BitmapFactory cannot decode, or any
	 * exception; a new client is created for every call.
	 */
	private Bitmap downloadBitmap(String url)
	{
		Bitmap bitmap = null;
		HttpClient client = new DefaultHttpClient();

		// The outer handler also covers a bad request and failures while aborting it
		try
		{
			HttpGet getRequest = new HttpGet(url);

			try
			{
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode != HttpStatus.SC_OK)
				{
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
					return bitmap;
				}

				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream inputStream = null;
					try
					{
						inputStream = entity.getContent();
						// decodeStream gives null when the bytes are not a decodable image.
						bitmap = BitmapFactory.decodeStream(inputStream);
					}
					finally
					{
						if (inputStream != null)
						{
							inputStream.close();
						}
						// Consuming the entity after closing the stream releases the connection.
						entity.consumeContent();
					}
				}
			}
			catch (IOException e)
			{
				// Aborting releases the connection after a failed request.
				getRequest.abort();
				Log.w("PRODUCT_IMAGE", "I/O error while retrieving bitmap from " + url, e);
			}
			catch (IllegalStateException e)
			{
				getRequest.abort();
				Log.w("PRODUCT_IMAGE", "Incorrect URL: " + url);
			}
			catch (Exception e)
			{
				getRequest.abort();
				Log.w("PRODUCT_IMAGE", "Error while retrieving bitmap from " + url, e);
			}
		}
		catch (Exception e)
		{
			Log.w("PRODUCT_IMAGE", "I/O error while retrieving bitmap from " + url, e);
		}

		return bitmap;
	}

	/**
	 * Stores five fixed products with ids "1001-X" to "1001-X4", each with a resource image saved
	 * under its id; the first has Type "0" and the others "3".
	 */
	private void addFrietProducts()
	{
		Product p_1001_X = new Product();
		p_1001_X.Description = context.getResources().getString(R.string.friet);
		p_1001_X.ProductId = "1001-X";
		p_1001_X.Type = "0";

		Drawable d = context.getResources().getDrawable(R.drawable.friet);
		// The cast requires each resource to load as a BitmapDrawable, or ClassCastException ends
		// the parse.
		Bitmap bmp = ((BitmapDrawable) d).getBitmap();

		ImageUtils.saveBitmap(p_1001_X.ProductId, bmp);

		dbAdapter.saveProduct(p_1001_X);

		Product p_1001_X1 = new Product();
		p_1001_X1.Description = context.getResources().getString(R.string.frietfamilie);
		p_1001_X1.ProductId = "1001-X1";
		p_1001_X1.Type = "3";

		d = context.getResources().getDrawable(R.drawable.frietfamilie);
		bmp = ((BitmapDrawable) d).getBitmap();

		ImageUtils.saveBitmap(p_1001_X1.ProductId, bmp);

		dbAdapter.saveProduct(p_1001_X1);

		Product p_1001_X2 = new Product();
		p_1001_X2.Description = context.getResources().getString(R.string.frietgroot);
		p_1001_X2.ProductId = "1001-X2";
		p_1001_X2.Type = "3";

		d = context.getResources().getDrawable(R.drawable.frietgroot);
		bmp = ((BitmapDrawable) d).getBitmap();

		ImageUtils.saveBitmap(p_1001_X2.ProductId, bmp);

		dbAdapter.saveProduct(p_1001_X2);

		Product p_1001_X3 = new Product();
		p_1001_X3.Description = context.getResources().getString(R.string.frietklein);
		p_1001_X3.ProductId = "1001-X3";
		p_1001_X3.Type = "3";

		d = context.getResources().getDrawable(R.drawable.frietklein);
		bmp = ((BitmapDrawable) d).getBitmap();

		ImageUtils.saveBitmap(p_1001_X3.ProductId, bmp);

		dbAdapter.saveProduct(p_1001_X3);

		Product p_1001_X4 = new Product();
		p_1001_X4.Description = context.getResources().getString(R.string.frietmiddel);
		p_1001_X4.ProductId = "1001-X4";
		p_1001_X4.Type = "3";

		d = context.getResources().getDrawable(R.drawable.frietmiddel);
		bmp = ((BitmapDrawable) d).getBitmap();

		ImageUtils.saveBitmap(p_1001_X4.ProductId, bmp);

		dbAdapter.saveProduct(p_1001_X4);
	}

	private void addOverigeProduct()
	{
		// Stored like the fixed products above, with id "1001-Y" and Type "0".
		Product p_1001_Y = new Product();
		p_1001_Y.Description = context.getResources().getString(R.string.overige);
		p_1001_Y.ProductId = "1001-Y";
		p_1001_Y.Type = "0";

		Drawable d = context.getResources().getDrawable(R.drawable.overige);
		Bitmap bmp = ((BitmapDrawable) d).getBitmap();

		ImageUtils.saveBitmap(p_1001_Y.ProductId, bmp);

		dbAdapter.saveProduct(p_1001_Y);
	}
}
