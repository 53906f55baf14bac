/*
 * Checks that IMService keeps delivering customer messages to a registered peer observer after its
 * server goes away and comes back. The observer only collects message contents into a list. The
 * test waits for a first message from one StandIn server, stops it, starts a fresh one, points the
 * service at it with setHost and waits for a second message. tearDown stops the service before
 * whichever server is current.
 */
package com.netease.nim.uikitKf.imSdk;

import com.melriza.tcpnim.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

    private StandInServer server;

    @After
    public void tearDown() {
        IMService.getInstance().stop();
        server.stop();
    }

    @Test
    public void customerMessagesArriveAlsoAfterTheServerDropsTheConnection() throws Exception {
        server = StandIn.start();
        // The observer writes to this list and the waitFor predicates read it, so a copy-on-write
        // list lets those run on different threads without locking.
        List<String> got = new CopyOnWriteArrayList<>();
        IMService.getInstance().addPeerObserver(new PeerMessageObserver() {
            public void onPeerMessage(IMMessage msg) {
                got.add(msg.content);
            }
            public void onPeerMessageACK(IMMessage msg, int code) {
            }
            public void onPeerMessageFailure(IMMessage msg) {
            }
            public void onPeerSecretMessage(IMMessage msg) {
            }
        });
        IMService.getInstance().setToken("im-token-1003");
        IMService.getInstance().start();
        server.openSession("wangwu", "0", "900000000000000002", "赵客户", "weixin");
        server.customerSend("900000000000000002", "第一条消息");
        StandIn.waitFor(() -> got.stream().anyMatch(c -> c.contains("第一条消息")));

        server.stop();
        // the server comes back on a port of its own (the old one may be taken meanwhile)
        server = new StandInServer();
        server.start(0, 0);
        // setHost comes after start so that getImPort reports the port the new server actually
        // bound.
        IMService.getInstance().setHost("127.0.0.1:" + server.getImPort());
        server.openSession("wangwu", "0", "900000000000000002", "赵客户", "weixin");
        server.customerSend("900000000000000002", "断线后的消息");
        StandIn.waitFor(() -> got.stream().anyMatch(c -> c.contains("断线后的消息")));
    }
}
