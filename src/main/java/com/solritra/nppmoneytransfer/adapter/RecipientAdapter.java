/*
 * Lists the customer's beneficiaries for the NPPMTSend screen, which also serves as the
 * BeneficiaryListener. A tap reports the row's current position, and the delete button posts
 * NPP_DeleteBeneficiary through NPPBasePage and passes the reply's request id, OTP mode, OTP and
 * remaining beneficiaries to onBeneficiaryDelete. When enabled, an entry animation runs once per
 * position as rows bind further down, tracked by lastAnimatedPosition.
 */
package com.solritra.nppmoneytransfer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.RequestBuilder;
import com.solritra.nppmoneytransfer.NPPBasePage;
import com.solritra.nppmoneytransfer.NPPMTSend;
import com.solritra.nppmoneytransfer.PrefsHelper;
import com.solritra.nppmoneytransfer.R;
import com.solritra.nppmoneytransfer.listener.BeneficiaryListener;
import com.solritra.nppmoneytransfer.model.Recipient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.RecipientHolder> {

    /**
     * Codes for setAnimationType; any other value gives no animation, since createAnimation
     * returns null for it, though lastAnimatedPosition still advances.
     */
    private static final int ANIMATION_FADE = 1;
    private static final int ANIMATION_SLIDE_LEFT = 2;
    private static final int ANIMATION_SLIDE_RIGHT = 3;
    private static final int ANIMATION_SCALE = 4;
    private static final int ANIMATION_SLIDE_UP = 5;

    private static final long ANIMATION_DURATION = 400;

    /**
     * Used as the Context for dialogs, preferences and the delete request; the constructor also
     * stores it as the listener, so NPPMTSend must implement BeneficiaryListener.
     */
    private final NPPMTSend activity;
    private final BeneficiaryListener listener;
    /**
     * The adapter's own list: setRecipients copies the items in, so later changes to the caller's
     * list show only after another setRecipients.
     */
    private final ArrayList<Recipient> recipients = new ArrayList<Recipient>();
    private boolean animationEnabled = false;
    private int animationType = ANIMATION_FADE;
    /**
     * Highest position animated so far; -1 means none, so position 0 is the first to animate.
     */
    private int lastAnimatedPosition = -1;

    public RecipientAdapter(NPPMTSend activity) {
        this.activity = activity;
        this.listener = activity;
    }

    public void setRecipients(ArrayList<Recipient> recipientList) {
        recipients.clear();
        // A null list leaves the adapter empty instead of throwing.
        if (recipientList != null) {
            recipients.addAll(recipientList);
        }
        notifyDataSetChanged();
    }

    public void clearRecipients() {
        recipients.clear();
        notifyDataSetChanged();
    }

    public void enableAnimation() {
        animationEnabled = true;
    }

    public void resetAnimation() {
        lastAnimatedPosition = -1;
    }

    public void setAnimationType(int type) {
        animationType = type;
        resetAnimation();
        notifyDataSetChanged();
    }

    @Override
    public RecipientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.npp_recipient_row, parent, false);
        return new RecipientHolder(row);
    }

    @Override
    public void onBindViewHolder(final RecipientHolder holder, int position) {
        final Recipient recipient = recipients.get(position);
        holder.nameText.setText(recipient.getRecipientName() + " - " + recipient.getRecipientMobile());
        holder.detailText.setText(recipient.getBankName() + " - " + recipient.getAccountNo() + " - " + recipient.getIfsc());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at tap time, not captured at bind, because rows can shift after
                // binding; NO_POSITION during a pending layout change means the tap is dropped.
                int index = holder.getBindingAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    listener.onRecipientSelected(index);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the Recipient object bound here, so delete sends that beneficiary's
                // number even if positions have moved.
                deleteRecipient(recipient);
            }
        });

        // Only positions beyond the last animated one animate: after rows 0 to 5 bind,
        // lastAnimatedPosition is 5, so scrolling back to row 3 plays nothing while row 6 still
        // animates.
        if (animationEnabled && position > lastAnimatedPosition) {
            Animation animation = createAnimation();
            if (animation != null) {
                holder.itemView.startAnimation(animation);
            }
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecipientHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation when a row leaves the screen, so a recycled view does not
        // carry it into its next binding.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return recipients.size();
    }

    private Animation createAnimation() {
        Animation animation;
        switch (animationType) {
            case ANIMATION_SLIDE_LEFT:
                // Offsets are fractions of the row's own size: X from -1 to 0 slides in from the
                // left, from 1 to 0 from the right.
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                break;
            case ANIMATION_SLIDE_RIGHT:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                break;
            case ANIMATION_SCALE:
                animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            case ANIMATION_SLIDE_UP:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                break;
            case ANIMATION_FADE:
                animation = new AlphaAnimation(0f, 1f);
                break;
            default:
                return null;
        }
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    private void deleteRecipient(Recipient recipient) {
        String customerMobile = new PrefsHelper(activity).getString(PrefsHelper.CUSTOMER_MOBILE, "");
        String request = RequestBuilder.buildDeleteRecipientRequest(customerMobile, recipient.getRecipientNo(), NPPMTSend.bankPartnerCode);
        new NPPBasePage().post(activity, request, "NPP_DeleteBeneficiary", new NPPBasePage.ReplyListener() {
            @Override
            public void onSuccess(JSONObject reply) throws JSONException {
                // Each key is optional: a missing one becomes "", 0 or "" respectively.
                String requestId = reply.has("REQID") ? reply.getString("REQID") : "";
                int otpMode = reply.has("OTPMODE") ? reply.getInt("OTPMODE") : 0;
                String otp = reply.has("OTP") ? reply.getString("OTP") : "";
                // remaining is null when RECP is absent, but an empty list when RECP is present in
                // an unrecognised form.
                ArrayList<Recipient> remaining = reply.has("RECP") ? parseRecipients(reply.get("RECP")) : null;
                listener.onBeneficiaryDelete(requestId, otpMode, otp, remaining);
            }
        });
    }

    private static ArrayList<Recipient> parseRecipients(Object recp) throws JSONException {
        ArrayList<Recipient> list = new ArrayList<Recipient>();
        // RECP may be an array of rows or one row object; a lone object without RNO adds nothing,
        // and a non-object array element throws JSONException.
        if (recp instanceof JSONArray) {
            JSONArray array = (JSONArray) recp;
            for (int i = 0; i < array.length(); i++) {
                list.add(parseRecipient(array.getJSONObject(i)));
            }
        } else if (recp instanceof JSONObject && ((JSONObject) recp).has("RNO")) {
            list.add(parseRecipient((JSONObject) recp));
        }
        return list;
    }

    /**
     * Every one of the eight keys is required: getString and getInt throw JSONException on a
     * missing key, so one incomplete row fails the whole reply.
     */
    private static Recipient parseRecipient(JSONObject row) throws JSONException {
        Recipient recipient = new Recipient();
        recipient.setRecipientNo(row.getString("RNO"));
        recipient.setRecipientId(row.getString("RID"));
        recipient.setRecipientName(row.getString("RNM"));
        recipient.setRecipientMobile(row.getString("RMNO"));
        recipient.setBankName(row.getString("RBNM"));
        recipient.setIfsc(row.getString("RIFSC"));
        recipient.setAccountNo(row.getString("RACNO"));
        recipient.setAccountStatus(row.getInt("ASTATUS"));
        return recipient;
    }

    /**
     * Caches the three views once per row; npp_recipient_row must contain these ids.
     */
    public static class RecipientHolder extends RecyclerView.ViewHolder {

        final TextView nameText;
        final TextView detailText;
        final Button deleteButton;

        RecipientHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.recipient_name);
            detailText = itemView.findViewById(R.id.recipient_detail);
            deleteButton = itemView.findViewById(R.id.recipient_delete);
        }
    }
}
