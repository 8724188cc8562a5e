/*
 * Feeds a list screen with the attachments of one MMS message, one row per PduPart in the given
 * list. getView shows a downsampled picture for image parts, a "type: name" line for vCard parts,
 * and for any other part the sender and date text from the bundle followed by the part's data
 * bytes. getItem builds the matching spoken string, taking index 1 of the same string arrays where
 * getView takes index 0. getRealCount bounds both methods, so a position at or past the part count
 * gives an empty row. After onDestroy clears the context, rows that need it fall back to empty
 * text through the catch blocks.
 */
package com.garleza.sms.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.sms.R;
import com.garleza.sms.imported.ContentType;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.tracking.AnalyticsWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

public class AttachmentsAdapter extends ListAbstractAdapter
{
	private final static String              TAG          = AttachmentsAdapter.class.getName();
	/**
	 * Caches the three child views of a row plus the text size they were styled with, so a
	 * recycled row can be checked against the current size setting.
	 */
	static class ViewHolder
	{
		TextViewList text;
		TextViewList vcard;
		ImageView    image;
		float        textSize     = 0;
	}

	/**
	 * Replaced in the constructor by the caller's list itself, so getParts hands back that same
	 * list and changes made through it show in the rows.
	 */
	private ArrayList<PduPart>                            parts          = new ArrayList<PduPart>();
	/**
	 * Read only by getMoreInfo, through the keys from_display, from_read and date; it may be null.
	 */
	private Bundle                                        bundle         = new Bundle();

	/**
	 * Constructeur
	 * 
	 * @param context
	 *            activité appelante
	 * @param pparts
	 *            pièces jointes du message
	 * @param pbundle
	 *            informations d'expéditeur et de date
	 */
	public AttachmentsAdapter(final Context context, final ArrayList<PduPart> pparts, final Bundle pbundle)
	{
		super(context, R.layout.garleza_sms_content_list_attachments);
		this.parts = pparts;
		this.bundle = pbundle;
		Log.e(TAG, "parts size="+parts.size());
		for(PduPart part : pparts)
		{
			Log.e(TAG, "uri="+part.getDataUri());
		}
	}

	@Override
	public Object getItem(final int position)
	{
		String retour = "";
		try
		{
			if (position < getRealCount())
			{
				PduPart part = parts.get(position);
				// The content type bytes are turned into a String with the platform default
				// charset before matching.
				String contentType = new String(part.getContentType());
				if (ContentType.isImageType(contentType))
				{
					// Index 1 of each type array is the spoken form; getView uses index 0 for the
					// shown label.
					retour = mContext.getResources().getStringArray(R.array.garleza_sms_type_image)[1];
				}
				else if ("text/x-vCard".equals(contentType))
				{
					String retourType = mContext.getResources().getStringArray(R.array.garleza_sms_type_vcard)[1];
					String retourName = getVCardContactName(part.getDataUri());
					retour = retourType + ", " + retourName;
				}
				else // utiliser data
				{
					// false selects the from_read sender text rather than from_display.
					retour = getMoreInfo(false);
					// If getData returns null, this constructor throws, and the catch returns the
					// sender and date text already stored in retour.
					String temp = new String(part.getData());
					if (!TextUtils.isEmpty(temp))
					{
						retour += temp;
					}
				}
			}
			else
			{
				retour = "";
			}
		}
		catch (Throwable e)
		{}

		return retour;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = this.mInflater.inflate(this.mItemLayout, null);
			holder = new ViewHolder();

			holder.text = (TextViewList) convertView.findViewById(R.id.garleza_sms_text);
			holder.text.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.vcard = (TextViewList) convertView.findViewById(R.id.garleza_sms_vcard);
			holder.vcard.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.image = (ImageView) convertView.findViewById(R.id.garleza_sms_image);
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			// A size setting changed since this row was built, so its styled views are stale and a
			// fresh row is inflated.
			if (holder.textSize != TextSizeWrapper.getTextSize(0))
			{
				// recreating the view so that the new text size is applied
				convertView = this.mInflater.inflate(this.mItemLayout, null);
				holder = new ViewHolder();

				holder.text = (TextViewList) convertView.findViewById(R.id.garleza_sms_text);
				holder.text.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.vcard = (TextViewList) convertView.findViewById(R.id.garleza_sms_vcard);
				holder.vcard.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.image = (ImageView) convertView.findViewById(R.id.garleza_sms_image);
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		try
		{
			if (position < getRealCount())
			{
				PduPart part = parts.get(position);
				String contentType = new String(part.getContentType());
				Log.e(TAG, "position="+position+" contentType="+contentType);
				if (ContentType.isImageType(contentType))
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The image is decoded at a quarter of its width and height, so a 1600x1200
					// picture becomes 400x300, about a sixteenth of the pixels.
					options.inSampleSize = 4;
					// Clears any bitmap left from a recycled row so a failed open or decode shows
					// nothing instead of another part's picture.
					holder.image.setImageBitmap(null);
					InputStream is = null;
					try
					{
						is = mContext.getContentResolver().openInputStream(part.getDataUri());
						if (is != null)
						{
							// decodeStream returns null for data it cannot decode, which leaves
							// the image empty.
							Bitmap preview_bitmap = BitmapFactory.decodeStream(is, null, options);
							holder.image.setImageBitmap(preview_bitmap);
						}
					}
					catch (Exception e)
					{
						Log.w(TAG, "Unable to open content: " + part.getDataUri(), e);
					}
					finally
					{
						if (is != null)
						{
							try
							{
								is.close();
							}
							catch (IOException e)
							{
								Log.w(TAG, "Unable to close content: " + part.getDataUri(), e);
							}
						}
					}

					holder.image.setVisibility(View.VISIBLE);
					holder.vcard.setVisibility(View.GONE);
					holder.text.setVisibility(View.GONE);
				}
				else if ("text/x-vCard".equals(contentType))
				{
					// Gives, for example, the label from index 0, a colon, a space, then the
					// contact name, or an empty name when extraction fails.
					String retourType = mContext.getResources().getStringArray(R.array.garleza_sms_type_vcard)[0] + ":";
					String retourName = getVCardContactName(part.getDataUri());
					holder.vcard.setText(retourType + " " + retourName);
					setStatesOnItem(holder.vcard);
					holder.vcard.setVisibility(View.VISIBLE);
					holder.text.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
				}
				else // texte : utiliser data
				{
					String temp = new String(part.getData());
					// true selects from_display, the shown form of the sender.
					String retour = getMoreInfo(true);
					if (!TextUtils.isEmpty(temp))
					{
						retour += temp;
					}
					holder.text.setText(retour);
					setStatesOnItem(holder.text);
					holder.text.setVisibility(View.VISIBLE);
					holder.vcard.setVisibility(View.GONE);
					holder.image.setVisibility(View.GONE);
				}
			}
			else
			{
				// Rows past the part count are blanked and lose their item states.
				holder.text.setText("");
				removeStatesOnItem(holder.text);
				holder.text.setVisibility(View.VISIBLE);
				holder.vcard.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			// Any failure while filling the row leaves a blank text row, so a bad part never
			// breaks the list.
			Log.e(TAG, "", e);
			holder.text.setText("");
			removeStatesOnItem(holder.text);
			holder.text.setVisibility(View.VISIBLE);
			holder.vcard.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Builds the sender line followed by the date line and a blank line; with from_display "X" and
	 * date "Y" and display true the result is "X\nY\n\n", and a null bundle gives "".
	 */
	public String getMoreInfo(final boolean display)
	{
		String moreInfo = "";

		if (bundle != null)
		{
			Set<String> keys = bundle.keySet();
			for (String key : keys)
			{
				Log.d(TAG, "key=" + key);
			}
			if (display && bundle.containsKey("from_display"))
			{
				moreInfo = bundle.getString("from_display") + "\n";
			}
			else if (!display && bundle.containsKey("from_read"))
			{
				moreInfo = bundle.getString("from_read") + "\n";
			}

			if (bundle.containsKey("date"))
			{
				moreInfo = moreInfo + bundle.getString("date") + "\n\n";
			}
		}
		return moreInfo;
	}

	/**
	 * Returns "" for a null uri or when extraction throws; a failure is logged and reported
	 * through AnalyticsWrapper.
	 */
	private String getVCardContactName(final Uri uri)
	{
		String retour = "";
		if (uri != null)
		{
			Log.d(TAG, "getScheme content: part.getDataUri()=" + uri);
			try
			{
				retour = MmsHelper.extractNameFromContactForm(mContext, uri);
			}
			catch (Exception e)
			{
				Log.e(TAG, "", e);
				AnalyticsWrapper.trackException(mContext, e);
			}
		}
		return retour;
	}

	@Override
	public int getRealCount()
	{
		int size = 0;
		try
		{
			// A null list makes this throw, and the catch then reports 0 rows.
			size = parts.size();
		}
		catch (Throwable e)
		{}

		return size;
	}

	public PduPart getPart(final int index)
	{
		// Indexes at or past the count give null; a negative index still reaches ArrayList.get and
		// throws.
		return index < getRealCount() ? parts.get(index) : null;
	}

	public ArrayList<PduPart> getParts()
	{
		return parts;
	}

	public void onDestroy()
	{
		// Drops the context reference; later calls that need resources hit their catch blocks.
		this.mContext = null;
	}
}
