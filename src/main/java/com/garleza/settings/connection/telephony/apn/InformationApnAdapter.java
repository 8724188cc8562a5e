/*
 * Builds an ordered list of APN fields, each pairing a DATATYPE with its text, and shows each one
 * as a row with a label view and a value view. The constructor fills the list once, either from an
 * existing InformationAPN or with mostly blank entries for a new one. getView and getItem both
 * switch on the field type and read the same per-field string array. getView takes element 0 as
 * the on-screen label, and getItem takes element 1 as a prefix for a one-line string. The
 * authentication, protocol, roaming protocol and bearer fields go through ApnHelper description
 * lookups, and the raw text is used whenever a lookup returns null. getAPNFields hands out this
 * same list, so edits made through it change what later rows show.
 */
package com.garleza.settings.connection.telephony.apn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.apn.InformationAPN;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.settings.connection.telephony.apn.ApnHelper.ApnField;
import com.garleza.settings.connection.telephony.apn.ApnHelper.DATATYPE;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.ArrayList;

/**
 * Displays the list containing the fields of an APN, followed by a submit entry.
 */
public class InformationApnAdapter extends ListAbstractAdapter {

    /**
     * Row position equals list position. Only the constructor in this class adds entries, but
     * callers can still change them through getAPNFields.
     */
    private ArrayList<ApnField> fields = new ArrayList<ApnField>();

    /**
     * Both branches add the same eighteen types in the same order, so positions do not depend on
     * whether an APN was given: position 0 is NAME, 16 is BEARER and 17 is SUBMIT.
     */
    public InformationApnAdapter(Context context, int layout, InformationAPN informationAPN) {
        super(context, layout);
        // A non-null InformationAPN gives each field its text straight from the matching getter;
        // null takes the other branch for a new APN.
        if (informationAPN != null) {
            this.fields.add(new ApnField(DATATYPE.NAME, informationAPN.getName()));
            this.fields.add(new ApnField(DATATYPE.APN, informationAPN.getApn()));
            this.fields.add(new ApnField(DATATYPE.PROXY, informationAPN.getProxy()));
            this.fields.add(new ApnField(DATATYPE.PORT, informationAPN.getPort()));
            this.fields.add(new ApnField(DATATYPE.USERNAME, informationAPN.getUser()));
            this.fields.add(new ApnField(DATATYPE.PASSWORD, informationAPN.getPassword()));
            this.fields.add(new ApnField(DATATYPE.SERVER, informationAPN.getServer()));
            this.fields.add(new ApnField(DATATYPE.MMSC, informationAPN.getMmsc()));
            this.fields.add(new ApnField(DATATYPE.MMS_PROXY, informationAPN.getMmsProxy()));
            this.fields.add(new ApnField(DATATYPE.MMS_PORT, informationAPN.getMmsPort()));
            this.fields.add(new ApnField(DATATYPE.MCC, informationAPN.getMcc()));
            this.fields.add(new ApnField(DATATYPE.MNC, informationAPN.getMnc()));
            this.fields.add(new ApnField(DATATYPE.AUTHTYPE, informationAPN.getAuthtype()));
            this.fields.add(new ApnField(DATATYPE.APNTYPE, informationAPN.getType()));
            this.fields.add(new ApnField(DATATYPE.APNPROTOCOL, informationAPN.getProtocol()));
            this.fields.add(new ApnField(DATATYPE.APNPROTOCOL_ROAMING, informationAPN.getRoamingProtocol()));
            this.fields.add(new ApnField(DATATYPE.BEARER, informationAPN.getBearer()));
            // SUBMIT carries no value of its own and becomes the button-styled row in getView.
            this.fields.add(new ApnField(DATATYPE.SUBMIT));
        } else {
            this.fields.add(new ApnField(DATATYPE.NAME));
            this.fields.add(new ApnField(DATATYPE.APN));
            this.fields.add(new ApnField(DATATYPE.PROXY));
            this.fields.add(new ApnField(DATATYPE.PORT));
            this.fields.add(new ApnField(DATATYPE.USERNAME));
            this.fields.add(new ApnField(DATATYPE.PASSWORD));
            this.fields.add(new ApnField(DATATYPE.SERVER));
            this.fields.add(new ApnField(DATATYPE.MMSC));
            this.fields.add(new ApnField(DATATYPE.MMS_PROXY));
            this.fields.add(new ApnField(DATATYPE.MMS_PORT));
            this.fields.add(new ApnField(DATATYPE.MCC));
            this.fields.add(new ApnField(DATATYPE.MNC));
            this.fields.add(new ApnField(DATATYPE.AUTHTYPE));
            this.fields.add(new ApnField(DATATYPE.APNTYPE));
            // Only the two protocol fields get a starting text for a new APN; every other new
            // field uses the one-argument constructor.
            this.fields.add(new ApnField(DATATYPE.APNPROTOCOL, "IP"));
            this.fields.add(new ApnField(DATATYPE.APNPROTOCOL_ROAMING, "IP"));
            this.fields.add(new ApnField(DATATYPE.BEARER));
            this.fields.add(new ApnField(DATATYPE.SUBMIT));
        }
    }

    /**
     * Builds one string per row from element 1 of the field's string array, a space, and the field
     * text. For example, description D and text 8080 give "D 8080", and a null text would appear
     * as the word null through string concatenation.
     */
    @Override
    public Object getItem(int location) {
        String descriptionText = "";
        // Positions at or past the list size return an empty string without touching the list.
        if (location < this.getRealCount()) {
            switch (fields.get(location).type) {
                case NAME: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_name)[1];
                }
                break;
                case APN: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_apn)[1];
                }
                break;
                case PROXY: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_proxy)[1];
                }
                break;
                case PORT: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_port)[1];
                }
                break;
                case USERNAME: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_username)[1];
                }
                break;
                case PASSWORD: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_password)[1];
                }
                break;
                case SERVER: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_server)[1];
                }
                break;
                case MMSC: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mmsc)[1];
                }
                break;
                case MMS_PROXY: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mms_proxy)[1];
                }
                break;
                case MMS_PORT: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mms_port)[1];
                }
                break;
                case MCC: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mcc)[1];
                }
                break;
                case MNC: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mnc)[1];
                }
                break;
                case AUTHTYPE: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_authtype)[1];
                    // The four coded fields return early from inside their case. They pass false
                    // where getView passes true for the same lookup, and a null result falls back
                    // to the raw text.
                    String convert = ApnHelper.authTypeDescription(mContext, fields.get(location).text, false);
                    return descriptionText + " " + (convert == null ? fields.get(location).text : convert);
                }
                case APNTYPE: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_apntype)[1];
                }
                break;
                case APNPROTOCOL: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_apnprotocol)[1];
                    String convert = ApnHelper.protocolDescription(mContext, fields.get(location).text, false);
                    return descriptionText + " " + (convert == null ? fields.get(location).text : convert);
                }
                case APNPROTOCOL_ROAMING: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_apnprotocol_roaming)[1];
                    String convert = ApnHelper.protocolDescription(mContext, fields.get(location).text, false);
                    return descriptionText + " " + (convert == null ? fields.get(location).text : convert);
                }
                case BEARER: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_network)[1];
                    String convert = ApnHelper.bearerDescription(mContext, fields.get(location).text, false);
                    return descriptionText + " " + (convert == null ? fields.get(location).text : convert);
                }
                case SUBMIT: {
                    descriptionText = mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_submit)[1];
                }
                break;
                // A type without its own case keeps the empty prefix, so the result is a single
                // space followed by the text.
                default:
                    break;
            }
            return descriptionText + " " + fields.get(location).text;
        } else {
            return "";
        }
    }

    /**
     * Sets the label from element 0 of the field's string array and the value from the field text,
     * or from an ApnHelper description for the four coded types. After that it applies either
     * button styling or item states.
     */
    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no view to reuse, a row is inflated, and its holder caches both TextViewList views
        // and the text size they were given.
        if (convertView == null) {
            convertView = mInflater.inflate(this.mItemLayout, null);
            holder = new ViewHolder();
            holder.label = (TextViewList) convertView.findViewById(R.id.garleza_settings_label);
            holder.label.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.text = (TextViewList) convertView.findViewById(R.id.garleza_settings_text);
            holder.text.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row built for a different TextSizeWrapper value is inflated again rather
            // than resized. This lets a text size change reach rows that were built before it.
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(this.mItemLayout, null);
                holder = new ViewHolder();
                holder.label = (TextViewList) convertView.findViewById(R.id.garleza_settings_label);
                holder.label.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.text = (TextViewList) convertView.findViewById(R.id.garleza_settings_text);
                holder.text.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);
                convertView.setTag(holder);
            }
        }
        // Any Throwable while filling the row blanks both views instead of propagating, for
        // instance a string array with fewer elements than the index read.
        try {
            if (fields != null && location < this.getRealCount()) {
                // forText records that a case has already set the value view, so the plain text
                // does not overwrite the converted description.
                boolean forText = false;
                String convert;
                switch (fields.get(location).type) {
                    case NAME: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_name)[0]);
                    }
                    break;
                    case APN: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_apn)[0]);
                    }
                    break;
                    case PROXY: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_proxy)[0]);
                    }
                    break;
                    case PORT: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_port)[0]);
                    }
                    break;
                    case USERNAME: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_username)[0]);
                    }
                    break;
                    case PASSWORD: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_password)[0]);
                    }
                    break;
                    case SERVER: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_server)[0]);
                    }
                    break;
                    case MMSC: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mmsc)[0]);
                    }
                    break;
                    case MMS_PROXY: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mms_proxy)[0]);
                    }
                    break;
                    case MMS_PORT: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mms_port)[0]);
                    }
                    break;
                    case MCC: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mcc)[0]);
                    }
                    break;
                    case MNC: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_mnc)[0]);
                    }
                    break;
                    case AUTHTYPE: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_authtype)[0]);
                        // This is the same lookup getItem makes, but with true as the flag. A null
                        // result shows the stored text unchanged.
                        convert = ApnHelper.authTypeDescription(mContext, fields.get(location).text, true);
                        holder.text.setText(convert == null ? fields.get(location).text : convert);
                        forText = true;
                    }
                    break;
                    case APNTYPE: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_apntype)[0]);
                    }
                    break;
                    case APNPROTOCOL: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_apnprotocol)[0]);
                        convert = ApnHelper.protocolDescription(mContext, fields.get(location).text, true);
                        holder.text.setText(convert == null ? fields.get(location).text : convert);
                        forText = true;
                    }
                    break;
                    case APNPROTOCOL_ROAMING: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_apnprotocol_roaming)[0]);
                        convert = ApnHelper.protocolDescription(mContext, fields.get(location).text, true);
                        holder.text.setText(convert == null ? fields.get(location).text : convert);
                        forText = true;
                    }
                    break;
                    case BEARER: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_network)[0]);
                        convert = ApnHelper.bearerDescription(mContext, fields.get(location).text, true);
                        holder.text.setText(convert == null ? fields.get(location).text : convert);
                        forText = true;
                    }
                    break;
                    case SUBMIT: {
                        holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_settings_field_apn_submit)[0]);
                    }
                    break;
                    default:
                        break;
                }
                // Types without a conversion show their stored text as is.
                if (!forText) {
                    holder.text.setText(fields.get(location).text);
                }
            } else {
                // Rows past the list are left with empty label and value.
                holder.label.setText("");
                holder.text.setText("");
            }
        } catch (Throwable e) {
            holder.label.setText("");
            holder.text.setText("");
        }
        // States are applied after the text. SUBMIT styles its label as a button and strips states
        // from its value view, other fields get states on both views, and rows past the list get
        // none.
        if (location < this.getRealCount()) {
            if (fields.get(location).type == DATATYPE.SUBMIT) {
                GarlezaThemeUtils.setGarlezaButtonStyle(mContext, holder.label);
                this.removeStatesOnItem(holder.text);
            } else {
                this.setStatesOnItem(holder.label);
                this.setStatesOnItem(holder.text);
            }
        } else {
            this.removeStatesOnItem(holder.label);
            this.removeStatesOnItem(holder.text);
        }
        return convertView;
    }

    /**
     * getItem and getView compare positions against this count to tell real fields from positions
     * beyond the list; a null list counts as zero.
     */
    @Override
    public int getRealCount() {
        return fields != null ? fields.size() : 0;
    }

    /**
     * Returns the adapter's own list, not a copy. Its texts are what the rows display, and changes
     * to them show on the next getView call.
     */
    public ArrayList<ApnField> getAPNFields() {
        return fields;
    }

    /**
     * Attached to each inflated row through setTag. textSize starts at 0 and is set to the current
     * TextSizeWrapper value whenever a row is inflated, so getView can spot a stale row.
     */
    static class ViewHolder {
        TextViewList label;
        TextViewList text;
        float textSize = 0;
    }
}
