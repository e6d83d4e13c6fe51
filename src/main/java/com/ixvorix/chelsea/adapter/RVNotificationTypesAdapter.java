/*
 * Shows one switch per notification type, labelled with the type name and tagged with the type
 * code. A switch starts on unless the saved map holds false for that code. When the user flips a
 * switch, a NotificationBean for the current customer, that code and the new state is written
 * through IxvoRixDatabaseHelper.replaceNotification. The adapter then raises the static
 * StadiaSettings.NOTIF_CHANGED flag so that other code can see the settings changed. The saved map
 * is only read during binding; toggling writes to the database and never to the map.
 */
package com.ixvorix.chelsea.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.bean.NotificationType;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.NotificationBean;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class RVNotificationTypesAdapter extends RecyclerView.Adapter<RVNotificationTypesAdapter.NotificationTypeViewHolder> {

    private ArrayList<NotificationType> lstnotificationTypes = null;
    /**
     * Saved on/off state keyed by type code; a code that is missing from the map counts as
     * enabled.
     */
    private HashMap<String, Boolean> mapSavedNotificationTypes = null;
    Context mContext = null;
    /**
     * Holds the item bound most recently; the toggle listener reads the type code from the
     * switch's tag instead, so this field's value at click time does not affect what is saved.
     */
    private NotificationType notificationType = null;


    public RVNotificationTypesAdapter(ArrayList<NotificationType> lstnotificationTypes, HashMap<String, Boolean> mapSavedNotificationTypes, Context mContext) {
        this.lstnotificationTypes = lstnotificationTypes;
        this.mapSavedNotificationTypes = mapSavedNotificationTypes;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public NotificationTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_type, parent, false);
        return new NotificationTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationTypeViewHolder holder, int position) {

        notificationType = lstnotificationTypes.get(position);

        holder.scNotificationType.setText(notificationType.getType_name());
        // Keeping the code in the tag lets the listener below find the switch's type from the
        // switch itself, even after the holder has been rebound to another position.
        holder.scNotificationType.setTag(notificationType.getType_code());

        // The old listener must be removed first, or setChecked below would fire it on a recycled
        // holder and write a change the user never made.
        holder.scNotificationType.setOnCheckedChangeListener(null);
        // Only an explicit false turns the switch off: a missing code or a stored true both give a
        // checked switch.
        if (mapSavedNotificationTypes.containsKey(notificationType.getType_code()) && mapSavedNotificationTypes.get(notificationType.getType_code()) == false) {
            holder.scNotificationType.setChecked(false);
        } else {
            holder.scNotificationType.setChecked(true);
        }

        holder.scNotificationType.setOnCheckedChangeListener((compoundButton, isEnable) -> {

            String tag = compoundButton.getTag().toString();

            if(tag!= null && !tag.equals("")){
                // Every toggle opens a writable database, replaces the stored state for this
                // customer and code, and closes the helper again, so no connection outlives the
                // callback.
                IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(mContext);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                NotificationBean notificationBean = new NotificationBean(ProfileUtils.getCustomerId(mContext), tag, isEnable);
                dbHelper.replaceNotification(db, notificationBean);
                dbHelper.close();
                // Set only after a non-empty code was written, so flips of switches without a code
                // never raise the flag.
                StadiaSettings.NOTIF_CHANGED = true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return lstnotificationTypes.size();
    }

    public class NotificationTypeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.scNotificationType)
        SwitchCompat scNotificationType;

        public NotificationTypeViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
