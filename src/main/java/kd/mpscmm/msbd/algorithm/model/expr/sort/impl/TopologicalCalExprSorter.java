package kd.mpscmm.msbd.algorithm.model.expr.sort.impl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * Orders a run: the expressions that an edit reaches, each after every reached expression that
 * computes one of its factors.
 */
public class TopologicalCalExprSorter {

	/**
	 * @param exprs        the provider's expressions
	 * @param changedField the edited model field
	 * @return the expressions that the edit of changedField reaches, in the order to run them. An
	 *         expression whose target is changedField is left out, so the edited value stands. In
	 *         a cycle the expression reached first runs first; elsewhere the provider's order
	 *         stands.
	 */
	public List<ICalculateExpr> sort(List<ICalculateExpr> exprs, String changedField) {
		List<ICalculateExpr> sorted = new ArrayList<>(16);
		if (exprs == null || exprs.isEmpty()) {
			return sorted;
		}
		List<ICalculateExpr> reached = reach(exprs, changedField);
		// 待排序的表达式，按提供者的顺序
		List<ICalculateExpr> remaining = new ArrayList<>(exprs);
		remaining.retainAll(reached);
		while (!remaining.isEmpty()) {
			ICalculateExpr next = null;
			for (ICalculateExpr expr : remaining) {
				if (remaining.stream().noneMatch(other -> other != expr && reads(expr, other))) {
					next = expr;
					break;
				}
			}
			if (next == null) {
				// 循环依赖：先算最先被触及、且不依赖循环外未算表达式的那个
				for (ICalculateExpr expr : reached) {
					if (remaining.contains(expr) && startsCycle(expr, remaining)) {
						next = expr;
						break;
					}
				}
			}
			remaining.remove(next);
			sorted.add(next);
		}
		return sorted;
	}

	/**
	 * The expressions that read changedField, then those that read what they compute, and so on,
	 * in the order reached.
	 */
	private List<ICalculateExpr> reach(List<ICalculateExpr> exprs, String changedField) {
		List<ICalculateExpr> reached = new ArrayList<>(16);
		Deque<String> fields = new ArrayDeque<>();
		fields.add(changedField);
		while (!fields.isEmpty()) {
			String field = fields.poll();
			for (ICalculateExpr expr : exprs) {
				if (!changedField.equals(expr.getTargetField()) && !reached.contains(expr)
						&& expr.getCalFactors().contains(field)) {
					reached.add(expr);
					fields.add(expr.getTargetField());
				}
			}
		}
		return reached;
	}

	/**
	 * Whether every expression that leads to expr is one that expr leads to, so that expr's cycle
	 * waits on nothing outside it.
	 */
	private boolean startsCycle(ICalculateExpr expr, List<ICalculateExpr> exprs) {
		for (ICalculateExpr other : exprs) {
			if (other != expr && leadsTo(other, expr, exprs) && !leadsTo(expr, other, exprs)) {
				return false;
			}
		}
		return true;
	}

	private boolean leadsTo(ICalculateExpr from, ICalculateExpr to, List<ICalculateExpr> exprs) {
		Set<ICalculateExpr> seen = new HashSet<>();
		Deque<ICalculateExpr> queue = new ArrayDeque<>();
		queue.add(from);
		while (!queue.isEmpty()) {
			ICalculateExpr current = queue.poll();
			for (ICalculateExpr next : exprs) {
				if (next != current && reads(next, current) && seen.add(next)) {
					if (next == to) {
						return true;
					}
					queue.add(next);
				}
			}
		}
		return false;
	}

	private boolean reads(ICalculateExpr reader, ICalculateExpr writer) {
		return reader.getCalFactors().contains(writer.getTargetField());
	}
}
