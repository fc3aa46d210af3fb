/*
 * Binds delivery addresses to rows and reports a tapped row to an optional listener. The list is
 * held as given, so changes to it only show after the caller notifies the adapter.
 * onBindViewHolder fills the three text views and attaches the click handler. The listener is
 * looked up at click time, so it may be set after the adapter is attached.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.entity.AddressEntity;

import java.util.List;

/**
 * The user's delivery addresses; tapping a row selects it.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {
    private final Context context;
    private final List<AddressEntity> addresses;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnAddressSelectListener listener;

    public AddressAdapter(Context context, List<AddressEntity> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressHolder(LayoutInflater.from(context).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
        final AddressEntity address = addresses.get(position);
        holder.linkMan.setText(address.getLinkMan());
        holder.phone.setText(address.getPhone());
        // Province, city and street are joined with no separator, and missing parts are dropped.
        // For example, province A, city null and address B show as AB.
        holder.address.setText(nullToEmpty(address.getProvince()) + nullToEmpty(address.getCity()) + nullToEmpty(address.getReceivingAddress()));
        // Set again on every bind, so a recycled holder reports the address it now shows and not
        // the address of an earlier row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // AddressEntity has no post code
                    listener.onAddressSelected(address.getID(), address.getLinkMan(), address.getPhone(), address.getReceivingAddress(),
                            "", address.getProvince(), address.getCity());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as no rows.
        return addresses == null ? 0 : addresses.size();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    static class AddressHolder extends RecyclerView.ViewHolder {
        final TextView linkMan;
        final TextView phone;
        final TextView address;

        AddressHolder(View itemView) {
            super(itemView);
            linkMan = (TextView) itemView.findViewById(R.id.tv_address_linkman);
            phone = (TextView) itemView.findViewById(R.id.tv_address_phone);
            address = (TextView) itemView.findViewById(R.id.tv_address_detail);
        }
    }

    /**
     * Arguments in order: id, contact, phone, street address, post code, province and city. This
     * adapter always passes an empty post code.
     */
    public interface OnAddressSelectListener {
        void onAddressSelected(String addressId, String linkMan, String receivingPhone, String receivingAddress,
                               String postCode, String province, String city);
    }
}
