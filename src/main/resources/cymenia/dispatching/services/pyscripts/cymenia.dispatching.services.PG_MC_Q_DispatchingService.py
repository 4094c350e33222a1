"""Global Monte-Carlo Q dispatching agent served over py4j."""
from mc_q_agent import MCQAgent, serve

if __name__ == "__main__":
    serve(MCQAgent("PG_MC_Q_model.npz"))
