/*
 * Stand-in for the domain framework's com.valmeto.pcsf.common.protocol.client.ClientCommManager:
 * hands each thread its own client (ClientCommLib).
 */
package com.valmeto.pcsf.common.protocol.client;

public final class ClientCommManager {

    private static final ThreadLocal<ClientCommLib> CLIENTS = ThreadLocal.withInitial(ClientCommLib::new);

    private ClientCommManager() {
    }

    public static ClientCommLib getThreadSpecificClient() {
        return CLIENTS.get();
    }
}
