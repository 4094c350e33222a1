"""Rule-based dispatching agent: the train with less remaining occupancy goes first."""
from mc_q_agent import to_channel, serve


class ExternalDispatchingAgent:
    class Java:
        implements = ["cymenia.simulation.listeners.IDispatchingListener"]

    def __init__(self):
        self.simulator = None

    def setSimulator(self, simulator):
        self.simulator = simulator

    def isInitialized(self):
        return True

    def determineAction(self, train, trains, states, applicableActions):
        """1 (conflict train first) when its remaining seconds are fewer, else 0."""
        acts = [int(a) for a in applicableActions]
        concerned = sum(to_channel(states[0])[2])
        conflict = sum(to_channel(states[1])[2])
        return 1 if conflict < concerned and 1 in acts else 0


if __name__ == "__main__":
    serve(ExternalDispatchingAgent())
