package belneza.pondycrane.hotspotchat;

import java.util.ArrayList;

public interface FinishScanListener {
	/**
	 * <p>A callback method to notify the completion of
	 * a scan and return the result using {@link ArrayList}</p>
	 * @param clients an {@link ArrayList} containing detected clients
	 */
	public void onFinishScan(ArrayList<ClientScanResult> clients);

}
