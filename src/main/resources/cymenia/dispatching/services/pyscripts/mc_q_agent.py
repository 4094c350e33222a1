"""Monte-Carlo Q learner shared by the RL dispatching scripts (served over py4j)."""
import random
from collections import deque

import numpy as np


def to_channel(ch):
    """Convert one sparse channel [rows, columns, values] (JavaList or list)."""
    return [list(map(int, ch[0])), list(map(int, ch[1])), list(map(float, ch[2]))]


def to_states(states):
    """Convert the state channels to plain Python lists."""
    return [to_channel(ch) for ch in states]


def features(states):
    """Bias plus, per channel, log-scaled entry count, value sum and value max."""
    f = [1.0]
    for _, _, v in to_states(states):
        f += [np.log1p(len(v)), np.log1p(max(sum(v), 0.0)), np.log1p(max(v + [0.0]))]
    return np.array(f)


class MCQAgent:
    """Linear Q(state, action) fitted by ridge least squares to Monte-Carlo totals (lower is better)."""

    class Java:
        implements = ["cymenia.simulation.listeners.IRLListener"]

    def __init__(self, model_file, epsilon=0.1, capacity=5000, ridge=1e-3):
        self.model_file = model_file
        self.epsilon = epsilon
        self.ridge = ridge
        self.capacity = capacity
        self.rng = random.Random(0)  # seeded, so that a run can be repeated
        self.simulator = None
        self.server = None  # set by serve(); needed to return a Java list
        self.data = {}      # action -> deque of (features, total reward)
        self.w = {}         # action -> weight vector
        self.best = None    # lowest epoch total pending seen so far
        self.last_best = False

    def setSimulator(self, simulator):
        self.simulator = simulator

    def isInitialized(self):
        return True

    def q(self, x, a):
        """Estimated total pending seconds; 0 (optimistic) for an untrained action."""
        return float(self.w[a] @ x) if a in self.w else 0.0

    def determineAction(self, train, trains, states, applicableActions):
        acts = [int(a) for a in applicableActions]
        if self.rng.random() < self.epsilon:
            return self.rng.choice(acts)
        x = features(states)
        self.rng.shuffle(acts)  # equal estimates (untrained actions) are tried in random order
        return min(acts, key=lambda a: self.q(x, a))

    def addEpochExperiences(self, epochExperiences):
        """Store (features, total reward) per action; an epoch's score is the sum of its rewards."""
        self.last_best = False
        if len(epochExperiences) == 0:
            return
        total = 0.0
        for row in epochExperiences:
            a = int(row[2])
            total += float(row[3])
            self.data.setdefault(a, deque(maxlen=self.capacity)).append((features(row[1]), float(row[4])))
        self.last_best = self.best is None or total < self.best
        if self.last_best:
            self.best = total

    def doTrainings(self):
        """Refit each action's weights; return the per-action MSE."""
        losses = []
        for a, d in sorted(self.data.items()):
            X = np.array([x for x, _ in d])
            y = np.array([t for _, t in d])
            A = X.T @ X + self.ridge * len(y) * np.eye(X.shape[1])
            self.w[a] = np.linalg.solve(A, X.T @ y)
            losses.append(float(np.mean((X @ self.w[a] - y) ** 2)))
        if self.server is None:
            return losses
        from py4j.java_collections import ListConverter
        return ListConverter().convert(losses, self.server._gateway_client)

    def saveModel(self, epoch):
        """Write the weights when the last received epoch was the best so far."""
        if not self.last_best:
            return False
        self.last_best = False
        np.savez(self.model_file, epoch=int(epoch), best=self.best,
                 **{"w%d" % a: w for a, w in self.w.items()})
        return True


def serve(agent):
    """Start the py4j ClientServer (Java 25333, Python 25334) with agent as entry point."""
    from py4j.clientserver import ClientServer, JavaParameters, PythonParameters
    agent.server = ClientServer(java_parameters=JavaParameters(auto_convert=True),
                                python_parameters=PythonParameters(),
                                python_server_entry_point=agent)
    return agent.server
