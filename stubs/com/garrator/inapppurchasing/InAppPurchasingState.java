/*
 * Stand-in for the store's billing library: the record of what this device bought, written to and
 * read from bytes that the app keeps in its private file.
 */
package com.garrator.inapppurchasing;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class InAppPurchasingState {
	private static final String FULL_VERSION = "net.garrator.videopostcard.fulleditorupgrade";

	private final String thisDevice;
	private String device;
	private long updateTime;
	private final Map<String, Boolean> purchases = new TreeMap<String, Boolean>();

	public InAppPurchasingState(Context context) {
		thisDevice = deviceId(context);
		device = thisDevice;
	}

	private static String deviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static InAppPurchasingState loadState(Context context, byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		InAppPurchasingState state = new InAppPurchasingState(context);
		state.device = in.readUTF();
		state.updateTime = in.readLong();
		for (int n = in.readInt(); n > 0; n--)
			state.purchases.put(in.readUTF(), in.readBoolean());
		return state;
	}

	public byte[] encryptState() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(device);
		out.writeLong(updateTime);
		out.writeInt(purchases.size());
		for (Map.Entry<String, Boolean> purchase : purchases.entrySet()) {
			out.writeUTF(purchase.getKey());
			out.writeBoolean(purchase.getValue());
		}
		out.flush();
		return bytes.toByteArray();
	}

	public boolean matchesDevice() {
		return thisDevice.equals(device);
	}

	public void recordPurchase(String itemId, boolean purchased) {
		purchases.put(itemId, purchased);
	}

	public void setUpdateTime(long time) {
		updateTime = time;
	}

	public boolean isTemplatePurchased(String productId) {
		return Boolean.TRUE.equals(purchases.get(productId));
	}

	public boolean isFullVersionPurchased() {
		return isTemplatePurchased(FULL_VERSION);
	}
}
