package belneza.pondycrane.hotspotchat;

// A client found by a scan, as FinishScanListener hands them on; nothing reads its members yet.
public class ClientScanResult {

}
