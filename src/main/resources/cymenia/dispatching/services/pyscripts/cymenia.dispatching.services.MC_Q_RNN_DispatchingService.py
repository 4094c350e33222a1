"""Per-train (agent-based) Monte-Carlo Q dispatching agent served over py4j."""
from mc_q_agent import MCQAgent, serve

if __name__ == "__main__":
    serve(MCQAgent("MC_Q_RNN_model.npz"))
