package kd.hr.hies.formplugin.hrperson;

import static kd.hr.hies.example.HiesEngineExample.BILL;
import static kd.hr.hies.example.HiesEngineExample.date;
import static kd.hr.hies.example.HiesEngineExample.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hies.example.HiesEngineExample;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The selection of one person record among the F7 candidates, and its fallback.
 */
class HrPersonPluginUtilTest {

    @BeforeAll
    static void sample() {
        HiesEngineExample.registerSample();
    }

    private static Object pick(String baseEntityId, DynamicObject... candidates) {
        DynamicObject chosen = HrPersonPluginUtil.getUniqueF7Data(new ArrayList<>(Arrays.asList(candidates)), BILL, "person",
                new BasedataProp("person", "Person", baseEntityId));
        return chosen == null ? null : chosen.getPkValue();
    }

    /** A primary, latest, not deleted position record on stage 7 and assignment 88, created in the month. */
    private static DynamicObject position(long id, int month, Object... overrides) {
        DynamicObject dy = row("hrpi_empposf7query", "id", id, "isprimary", true, "isdeleted", false, "islatestrecord", true,
                "hrpi_assignment.assignmentstatus", "1", "empstage.id", "7", "hrpi_assignment.empstage.id", "7",
                "employee.assignment.id", "88", "assignment.id", "88", "createtime", date("2024-0" + month + "-01"));
        for (int i = 0; i < overrides.length; i += 2) {
            dy.set((String) overrides[i], overrides[i + 1]);
        }
        return dy;
    }

    @Test
    void nothingToPickForNoCandidatesOrANonPersonField() {
        assertNull(HrPersonPluginUtil.getUniqueF7Data(new ArrayList<>(), BILL, "person", null));
        List<DynamicObject> list = new ArrayList<>(Arrays.asList(position(1, 1)));
        assertNull(HrPersonPluginUtil.getUniqueF7Data(list, BILL, "hisfield", new BasedataProp("x", "x", "hrpi_empposf7query")));
    }

    @Test
    void employeeTakesTheLatestBsed() {
        assertEquals(2L, pick("hrpi_employee", row("hrpi_employee", "id", 1L, "bsed", date("2023-01-01")),
                row("hrpi_employee", "id", 2L, "bsed", date("2024-01-01")), row("hrpi_employee", "id", 3L, "bsed", date("2022-01-01"))));
    }

    @Test
    void positionCascade() {
        // Hard filters: not primary, deleted and assignment status 2 drop out; the newest of the rest wins.
        assertEquals(1L, pick("hrpi_empposf7query", position(1, 1), position(2, 5, "isprimary", false),
                position(3, 6, "isdeleted", true), position(4, 7, "hrpi_assignment.assignmentstatus", "2")));
        // Not the latest record: dropped.
        assertEquals(1L, pick("hrpi_empposf7query", position(1, 1), position(2, 5, "islatestrecord", false)));
        // Soft filters: a matching stage, then a matching assignment, win over a newer record.
        assertEquals(1L, pick("hrpi_empposf7query", position(1, 1), position(2, 5, "empstage.id", "8")));
        assertEquals(1L, pick("hrpi_empposf7query", position(1, 1), position(2, 5, "assignment.id", "99")));
        // When no record matches a soft filter, all stay and the newest wins.
        assertEquals(2L, pick("hrpi_empposf7query", position(1, 1, "assignment.id", "98"), position(2, 5, "assignment.id", "99")));
        // The hsbs query reads the hsbs assignment.
        assertEquals(2L, pick("hsbs_empposf7query", position(1, 1, "hsbs_assignment.empstage.id", "8"),
                position(2, 2, "hsbs_assignment.empstage.id", "7")));
    }

    @Test
    void assignmentCascade() {
        DynamicObject primary = row("hsbs_assignmentquery", "id", 1L, "hsbs_empposorgrel.isprimary", true, "isdeleted", false,
                "hsbs_empposorgrel.islatestrecord", true, "employee.assignment.id", "88", "primaryassignment.id", "88",
                "createtime", date("2024-01-01"));
        DynamicObject other = row("hsbs_assignmentquery", "id", 2L, "hsbs_empposorgrel.isprimary", true, "isdeleted", false,
                "hsbs_empposorgrel.islatestrecord", true, "employee.assignment.id", "88", "primaryassignment.id", "99",
                "createtime", date("2024-05-01"));
        DynamicObject deleted = row("hsbs_assignmentquery", "id", 3L, "hsbs_empposorgrel.isprimary", true, "isdeleted", true,
                "hsbs_empposorgrel.islatestrecord", true, "createtime", date("2024-09-01"));
        assertEquals(1L, pick("hsbs_assignmentquery", primary, other, deleted));
    }

    @Test
    void fallbackTakesTheNewestCreatetimeOfAllCandidates() {
        // Every candidate fails the hard filters: the newest of the whole list is taken.
        assertEquals(2L, pick("hrpi_empposf7query", position(1, 1, "isprimary", false), position(2, 5, "isdeleted", true)));
        // A person entity with no rules of its own.
        assertEquals(2L, pick("hrpi_person", position(1, 1), position(2, 5)));
    }
}
