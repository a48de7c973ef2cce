// Stand-in for the queue server's client library: the answer about an operator's own situation.
package ru.almetor.qsystem.common.cmd;

import java.io.Serializable;
import java.util.LinkedList;

import ru.almetor.qsystem.common.model.QCustomer;

public class RpcGetSelfSituation {

    public static class SelfSituation implements Serializable {

        private final LinkedList<SelfService> selfservices;
        private final QCustomer customer;
        private final LinkedList<QCustomer> postponedList;

        public SelfSituation(final LinkedList<SelfService> selfservices, final QCustomer customer, final LinkedList<QCustomer> postponedList) {
            this.selfservices = selfservices;
            this.customer = customer;
            this.postponedList = postponedList;
        }

        public LinkedList<SelfService> getSelfservices() {
            return selfservices;
        }

        // the stand-in gives no operator an extra priority
        public Integer getExtPror() {
            return null;
        }

        public QCustomer getCustomer() {
            return customer;
        }

        public LinkedList<QCustomer> getPostponedList() {
            return postponedList;
        }
    }

    public static class SelfService implements Serializable {

        private final String serviceName;
        private final LinkedList<StPair> line = new LinkedList<>();

        public SelfService(final String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServiceName() {
            return serviceName;
        }

        public int getCountWait() {
            return line.size();
        }

        public LinkedList<StPair> getLine() {
            return line;
        }
    }

    public static class StPair implements Serializable {

        public final String number;
        public final String data;

        public StPair(final String number, final String data) {
            this.number = number;
            this.data = data;
        }
    }
}
