// Stand-in for the DCloud H5+ runtime: the runtime core handed to the host's status listener.
package io.dcloud.common.DHInterface;

public interface ICore {

    interface ICoreStatusListener {

        void onCoreReady(ICore core);

        void onCoreInitEnd(ICore core);

        boolean onCoreStop();
    }
}
