package pro.obvarel.client;

/**
 * Groups the server APIs. StorageAgent uses getServerApi for ping and references, and registers
 * both listeners.
 */
public interface BoxBotClient {

    ServerOperations getServerApi();

    OperationsApi getOperationsApi();

    PostamatController getPostamatController();

    PostamatCommands getPostamatCommands();

    PostamatSettings getPostamatSettings();

    PointOperations getPointOperations();

    SbpClient getSbpClient();

    /**
     * Register listener for remote status changes
     */
    void addStatusListener(StatusListener listener);

    /**
     * Register listener for remote reference version changes
     */
    void addVersionListener(RemoteVersionListener listener);
}
