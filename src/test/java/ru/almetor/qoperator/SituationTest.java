/*
 * Tests Situation against the server from ServerTest: loading users, services and results, turning
 * a SelfSituation into list rows and a postponed list, and the demo notice. net points straight at
 * the server socket, so refreshUsers runs without stored settings. plan builds a SelfSituation
 * with the given called visitor and services and a fixed postponed list: 7 kept for everyone, 8
 * for operator 1 and 9 for operator 2.
 */
package ru.almetor.qoperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedList;

import ru.almetor.qsystem.common.cmd.RpcGetSelfSituation.SelfService;
import ru.almetor.qsystem.common.cmd.RpcGetSelfSituation.SelfSituation;
import ru.almetor.qsystem.common.cmd.RpcGetSelfSituation.StPair;
import ru.almetor.qsystem.common.model.INetProperty;
import ru.almetor.qsystem.common.model.QCustomer;
import ru.almetor.qsystem.server.model.QService;
import ru.almetor.qsystem.server.model.QUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SituationTest extends ServerTest {

    private final INetProperty net = new INetProperty() {
        public Integer getPort() {
            return server.getLocalPort();
        }

        public InetAddress getAddress() {
            return InetAddress.getLoopbackAddress();
        }
    };

    private SelfSituation plan(Integer called, SelfService... services) {
        return new SelfSituation(new LinkedList<>(Arrays.asList(services)), called == null ? null : new QCustomer(called, null),
                new LinkedList<>(Arrays.asList(new QCustomer(7, null), new QCustomer(8, 1L), new QCustomer(9, 2L))));
    }

    @Test
    public void refreshUsersCollectsLeafServicesAndResults() throws Exception {
        // The data file holds 3 operators; getServices lists only leaf services, in the order the
        // tree is walked.
        assertEquals(3, Situation.get().refreshUsers(net).size());
        String names = "";
        for (QService service : Situation.get().getServices()) {
            names += service.getName() + ";";
        }
        assertEquals("Payments;Passports;Certificates;", names);
        assertEquals("Sent to another service", Situation.get().getResultsList().get(1).getName());

        server.close();
        // With the server gone, refreshUsers with no argument gives null.
        assertNull(Situation.get().refreshUsers());
    }

    @Test
    public void setSituationPutsServicesWithVisitorsFirstAndKeepsOwnPostponed() {
        Situation.get().setUser(new QUser(1L, "Anna", "", 2));
        final SelfService empty = new SelfService("Empty");
        final SelfService busy = new SelfService("Busy");
        busy.getLine().add(new StPair("5", ""));
        busy.getLine().add(new StPair("6", "text"));
        // Busy, with 2 visitors, must come before Empty, followed by three blank groups with no
        // children; visitor 6's data is shown in quotes after a space, and visitor 5's empty data
        // shows nothing.
        Situation.get().setSituation(plan(null, empty, busy));

        final Situation.ListDataHolder rows = Situation.get().adapter;
        assertEquals("[{groupName=Busy, count=visitors: 2}, {groupName=Empty, count=visitors: 0}, {groupName=, count=}, "
                + "{groupName=, count=}, {groupName=, count=}]", rows.groupData.toString());
        assertEquals("[[{cust_input=, phoneName=5}, {cust_input= \"text\", phoneName=6}], [], [], [], []]", rows.childData.toString());
        assertEquals(2, Situation.get().visitorsCount);
        // For user 1, visitor 9, kept for operator 2, is dropped, which leaves 7 and 8.
        assertEquals(2, Situation.get().getPostponedList().size());
        assertEquals(8, (int) Situation.get().getPostponedList().get(1).getNumber());
    }

    @Test
    public void demoNoticeComesAfterMoreThanThreeCalledVisitors() {
        Situation.get().setUser(new QUser(1L, "Anna", "", 1));
        // Calling 1, 2 and 3, some of them more than once, makes only three distinct visitors, so
        // there is no notice yet; a fourth distinct number, 4, brings "DEMO" by the next update.
        for (int number : new int[]{1, 2, 3, 3, 3, 1}) {
            Situation.get().setSituation(plan(number));
        }
        assertNull(Situation.trialShort);
        Situation.get().setSituation(plan(4));
        Situation.get().setSituation(plan(null));
        assertEquals("DEMO", Situation.trialShort);
    }
}
