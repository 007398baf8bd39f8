package com.cn.melribex.Bluetooth;
// SKELETON: compiles only; issue 3 replaces it.

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyBluetoothAdapter extends RecyclerView.Adapter<MyBluetoothAdapter.ViewHolder> {
    public String currentDeviceAddress;
    private List<BluetoothDevice> devices = new ArrayList<>();
    private Context context;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onItemClick(int position, View itemView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) { super(itemView); }
    }

    public void setContext(Context context) { this.context = context; }
    public void addItemClickListener(onItemClickListener listener) { this.listener = listener; }
    public BluetoothDevice getDevice(int position) { return position < devices.size() ? devices.get(position) : null; }
    public void removeDevice(int position) { devices.remove(position); }
    public void clearButDevices(List<BluetoothDevice> keep) {}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new ViewHolder(new TextView(parent.getContext())); }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {}
    @Override
    public int getItemCount() { return devices.size(); }
}
