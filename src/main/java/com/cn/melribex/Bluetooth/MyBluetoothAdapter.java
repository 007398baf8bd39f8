/*
 * Holds the devices found by the scan and shows one RecyclerView row per device. The Bluetooth
 * service fills the list through addDevice and sets currentDeviceAddress on connect and
 * disconnect; the row whose address matches shows the state mark when bound. None of the list
 * methods notify the view, so callers call notifyDataSetChanged themselves, as the service does.
 */
package com.cn.melribex.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.melribex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices found by the scan, one row each: name, address and a mark on the connected one.
 */
public class MyBluetoothAdapter extends RecyclerView.Adapter<MyBluetoothAdapter.ViewHolder> {
    /**
     * Address of the connected device, or null; each row's address is compared with it using
     * equals.
     */
    public String currentDeviceAddress;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Rows are inflated from this context, so setContext has to be called before the first row is
     * created.
     */
    private Context context;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onItemClick(int position, View itemView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mText_name;
        TextView mText_address;
        TextView mText_state;

        ViewHolder(View itemView) {
            super(itemView);
            mText_name = (TextView) itemView.findViewById(R.id.item_device_name);
            mText_address = (TextView) itemView.findViewById(R.id.item_device_address);
            mText_state = (TextView) itemView.findViewById(R.id.item_device_state);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /** Returns false when the device is listed already. */
    public boolean addDevice(BluetoothDevice device) {
        // List.add always returns true, so the result is simply whether the device was new.
        return !devices.contains(device) && devices.add(device);
    }

    public BluetoothDevice getDevice(int position) {
        // An out-of-range position such as -1 gives null instead of throwing.
        return position >= 0 && position < devices.size() ? devices.get(position) : null;
    }

    public void removeDevice(int position) {
        if (position >= 0 && position < devices.size()) {
            devices.remove(position);
        }
    }

    /**
     * Replaces the whole list with the contents of keep; an empty list clears it.
     */
    public void clearButDevices(List<BluetoothDevice> keep) {
        devices.clear();
        devices.addAll(keep);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BluetoothDevice device = devices.get(position);
        holder.mText_name.setText(device.getName());
        holder.mText_address.setText(device.getAddress());
        // Rows are recycled, so every bind sets the mark to either visible or gone.
        holder.mText_state.setVisibility(device.getAddress().equals(currentDeviceAddress) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time, so it stays correct after removals. It
                    // can be NO_POSITION (-1) while the list is changing, and getDevice turns that
                    // into null.
                    listener.onItemClick(holder.getAdapterPosition(), view);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
