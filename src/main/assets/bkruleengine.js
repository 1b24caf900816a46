/*
 * The rule evaluator run by RuleEngine (through BkJsEngine and Duktape). It reads the server's
 * rule data and the stored aggregate state:
 *   aggregates  [{"id":"a1","type":0,"subtype":12,"params":{..}?,"streak":true?}]: an aggregate
 *               counts the events it matches; a streak counts the days in a row with one.
 *   aggValues   [{"id":"a1","value":3}]: counts the server knows of.
 *   liveRules   [{"id":"r1","event":{"type":0,"subtype":12,"params":{..}?},
 *                 "conditions":[{"agg":"a1","op":">=","value":2}],
 *                 "tag"?, "push":{..}?, "delay":seconds?}]
 *               or, for survey answers, {"id","survey":{"question":"q1","option":"o2"},...}.
 *   aggMap      [{"id":"a1","value":2,"day":19876}]: the state this script reported last.
 * An event matches a pattern when every type, subtype and params value the pattern names is equal
 * (as text). Events carry the local day number in "day". Timers arrive as events of type "timer"
 * and subtype "session" or "pageView" (params.key: the survey rule that started the timer).
 */
var RuleEngine = (function () {
    var aggregates = [];
    var byId = {};
    var rules = [];
    var surveyRules = [];

    function parse(text) {
        try {
            var value = JSON.parse(text);
            return value instanceof Array ? value : [];
        } catch (e) {
            logger.log('not a JSON array: ' + text);
            return [];
        }
    }

    function index(list) {
        var map = {};
        for (var i = 0; i < list.length; i++) {
            if (list[i] && list[i].id !== undefined) {
                map[list[i].id] = list[i];
            }
        }
        return map;
    }

    function same(want, got) {
        return want === undefined || want === null || String(want) === String(got);
    }

    function matches(pattern, event) {
        if (!pattern || !same(pattern.type, event.type) || !same(pattern.subtype, event.subtype)) {
            return false;
        }
        var params = event.params || {};
        for (var key in pattern.params || {}) {
            if (String(pattern.params[key]) !== String(params[key])) {
                return false;
            }
        }
        return true;
    }

    /** Counts the event; true when the value changed. */
    function count(aggregate, day) {
        if (!aggregate.def.streak) {
            aggregate.value += 1;
        } else if (aggregate.day === day) {
            return false;
        } else {
            aggregate.value = aggregate.day === day - 1 ? aggregate.value + 1 : 1;
            aggregate.day = day;
        }
        return true;
    }

    var ops = {
        '>=': function (a, b) { return a >= b; },
        '>': function (a, b) { return a > b; },
        '<=': function (a, b) { return a <= b; },
        '<': function (a, b) { return a < b; },
        '==': function (a, b) { return a === b; },
        '!=': function (a, b) { return a !== b; }
    };

    function met(rule) {
        var conditions = rule.conditions || [];
        for (var i = 0; i < conditions.length; i++) {
            var aggregate = byId[conditions[i].agg];
            var op = ops[conditions[i].op || '>='];
            if (!aggregate || !op || !op(aggregate.value, Number(conditions[i].value))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the answers ([{"id":question,"options":[{"id":option}]}]) chose want's option. */
    function answered(want, answers) {
        for (var i = 0; i < answers.length; i++) {
            var options = (answers[i] && same(want.question, answers[i].id) && answers[i].options) || [];
            for (var j = 0; j < options.length; j++) {
                if (same(want.option, options[j].id)) {
                    return true;
                }
            }
        }
        return false;
    }

    function fire(rule, surveyResponse) {
        logger.log('rule ' + rule.id + ' met');
        listener.onActionReceived(String(rule.id), rule.tag,
            rule.push ? JSON.stringify(rule.push) : undefined, undefined,
            rule.delay !== undefined ? String(rule.delay) : undefined, surveyResponse);
    }

    function save() {
        var state = [];
        for (var i = 0; i < aggregates.length; i++) {
            var a = aggregates[i];
            state.push(a.day === undefined ? {id: a.def.id, value: a.value} : {id: a.def.id, value: a.value, day: a.day});
        }
        listener.onAggregatesUpdate(JSON.stringify(state));
    }

    return {
        init: function (aggDef, aggValues, liveRules, aggMap) {
            var defs = parse(aggDef);
            var server = index(parse(aggValues));
            var stored = index(parse(aggMap));
            aggregates = [];
            byId = {};
            for (var i = 0; i < defs.length; i++) {
                var kept = stored[defs[i].id] || {};
                var known = server[defs[i].id] || {};
                // The server's count and the stored one may both include the same events.
                var a = {def: defs[i], value: Math.max(Number(kept.value) || 0, Number(known.value) || 0),
                    day: kept.day !== undefined ? kept.day : known.day};
                aggregates.push(a);
                byId[defs[i].id] = a;
            }
            rules = [];
            surveyRules = [];
            var all = parse(liveRules);
            for (var j = 0; j < all.length; j++) {
                (all[j].survey ? surveyRules : rules).push(all[j]);
            }
        },

        processEvent: function (eventJson) {
            var event = JSON.parse(eventJson);
            var changed = false;
            for (var i = 0; i < aggregates.length; i++) {
                if (matches(aggregates[i].def, event) && count(aggregates[i], event.day)) {
                    changed = true;
                }
            }
            if (changed) {
                save();
            }
            for (var j = 0; j < rules.length; j++) {
                if (matches(rules[j].event, event) && met(rules[j])) {
                    fire(rules[j], undefined);
                }
            }
        },

        /** Breaks the streaks whose last day is before yesterday. */
        rollStreaks: function (day) {
            var changed = false;
            for (var i = 0; i < aggregates.length; i++) {
                var a = aggregates[i];
                if (a.def.streak && a.value > 0 && !(a.day >= day - 1)) {
                    a.value = 0;
                    changed = true;
                }
            }
            if (changed) {
                save();
            }
        },

        setSurveyRules: function (text) {
            surveyRules = parse(text);
        },

        /** Fires the survey rules whose question got their option; returns their ids. */
        evaluateSurveyResponse: function (response) {
            var answers = parse(response);
            var fired = [];
            for (var i = 0; i < surveyRules.length; i++) {
                if (answered(surveyRules[i].survey || {}, answers)) {
                    fire(surveyRules[i], String(surveyRules[i].id));
                    fired.push(surveyRules[i].id);
                }
            }
            return JSON.stringify(fired);
        },

        /** {"<streak id>":{"days":n,"lastDate":"yyyy-MM-dd"}} */
        getStreakData: function () {
            var out = {};
            for (var i = 0; i < aggregates.length; i++) {
                var a = aggregates[i];
                if (a.def.streak) {
                    out[a.def.id] = a.day === undefined ? {days: a.value}
                        : {days: a.value, lastDate: new Date(a.day * 86400000).toISOString().substring(0, 10)};
                }
            }
            return JSON.stringify(out);
        }
    };
})();
